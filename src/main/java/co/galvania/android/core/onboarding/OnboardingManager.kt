/*
 * Stores onboarding progress in DeviceSettings: whether welcome was done and which privacy policy
 * version was accepted. isTermsUpdated compares that stored version with the SpencerConfig version
 * numerically. It becomes false only after setTermsAccepted has saved the current version.
 */
package co.galvania.android.core.onboarding

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.storage.DeviceSettings

import com.obravia.android.spencer.core.config.SpencerConfig

import kotlin.math.pow

class OnboardingManager(
		val currentVersion: String,
		val deviceSettings: DeviceSettings,
		val spencerConfig: SpencerConfig
) {

	fun hasDoneWelcome(): Boolean =
			deviceSettings.hasDone(KEY_WELCOME)

	fun setHasDoneWelcome(done: Boolean) {
		deviceSettings.setHasDone(KEY_WELCOME, done)
	}

	fun isTermsUpdated(): Boolean {
		// With nothing stored, the version counts as "0", so any policy version above zero is
		// reported as updated.
		val termsInstalled: String = deviceSettings.getString(KEY_TERMS_FINISHED_ON_VERSION)
				?: "0"

		val installedDigits: Double = convertVersionNameToDigits(termsInstalled)
		val versionDigits: Double = convertVersionNameToDigits(spencerConfig.app.privacyPolicy.version)
		return versionDigits > installedDigits
	}

	fun setTermsAccepted() {
		deviceSettings.setString(KEY_TERMS_FINISHED_ON_VERSION, spencerConfig.app.privacyPolicy.version)
	}

	/**
	 * Each dot-separated part is weighted by 1000^(4 − position): "2.1" gives 2×1000^4 + 1×1000^3
	 * = 2,001,000,000,000. Parts that are not integers are logged and count as 0.
	 */
	fun convertVersionNameToDigits(versionName: String): Double {
		var sum = 0.0
		versionName.split(".")
				.forEachIndexed { depth, numberString ->
					var number = 0
					try {
						number = numberString.toInt()
					} catch (e: Exception) {
						ServiceProvider.get(LoggingService::class.java).log(this, e)
					}

					sum += 1000.0.pow((4 - depth)) * number
				}
		return sum
	}

	companion object {
		var KEY_PREFS = "SPENCER_PREF_ONBOARDING"
			private set
		var KEY_WELCOME = "WELCOME"
			private set
		var KEY_TERMS_FINISHED_ON_VERSION = "VERSION_TERMS"
			private set
	}
}
