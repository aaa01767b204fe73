/*
 * Maps onboarding and session route URLs to screen launches. Each handler is marked with @Route
 * and receives RouteOptions. Every handler needs options.coreActivity to start the next screen. It
 * returns false when that activity is absent, and true once the launch has been requested. The
 * language picker, logout and session-expired routes also call finishAffinity, so earlier screens
 * leave the task. The welcome, config, privacy and login screens stack on top instead. Logout is
 * the only asynchronous path: it shows a blocking dialog, invalidates tokens through the
 * UserProvider, and navigates only when that stream ends.
 */
package co.galvania.android.core.onboarding

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.login.expired.LoggedOutActivity
import co.galvania.android.core.login.expired.SessionExpiredActivity
import co.galvania.android.core.onboarding.fetchconfig.FetchConfigActivity
import co.galvania.android.core.onboarding.languagepicker.LanguagePickerActivity
import co.galvania.android.core.onboarding.login.LoginActivity
import co.galvania.android.core.onboarding.privacy.PrivacyActivity
import co.galvania.android.core.onboarding.welcome.WelcomeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Opens welcome screen, login etc.
 */
class OnboardingDestination(private val userProvider: UserProvider) {

	fun getUserProvider(): UserProvider = userProvider

	companion object {
		const val ROUTE_LANGUAGE_PICKER: String = "core/onboarding/language"
		const val ROUTE_FETCH_AGGREGATED_CONFIG: String = "core/onboarding/fetch_aggregated_config"
		const val ROUTE_WELCOME: String = "core/onboarding/welcome"
		const val ROUTE_PRIVACY: String = "core/onboarding/privacy"
		const val ROUTE_LOGIN = "core/onboarding/login"
		const val ROUTE_LOGOUT: String = "core/onboarding/logout"
		const val ROUTE_SESSION_EXPIRED: String = "core/onboarding/session_expired"
	}

	@Route(url = ROUTE_LANGUAGE_PICKER)
	fun openLanguagePicker(options: RouteOptions): Boolean {
		// Without an activity there is nothing to start the screen from, so the route reports
		// itself as not handled.
		options.coreActivity ?: return false

		options.coreActivity
				?.also { activity ->
					activity
							.apply {
								startActivity(LanguagePickerActivity.create(this))
								// finishAffinity closes this activity and those below it in the
								// same task, so Back cannot return to the screens shown before the
								// picker.
								finishAffinity()
							}
				}
		return true
	}

	@Route(url = ROUTE_FETCH_AGGREGATED_CONFIG)
	fun openFetchAggregatedConfig(options: RouteOptions): Boolean {
		options.coreActivity ?: return false

		options.coreActivity
				?.apply {
					startActivity(FetchConfigActivity.create(this))
				}
		return true
	}

	@Route(url = ROUTE_WELCOME)
	fun onUserDetail(options: RouteOptions): Boolean {
		options.coreActivity ?: return false

		options.coreActivity
				?.apply {
					startActivity(WelcomeActivity.IntentFactory.create(options.coreActivity!!))
				}
		return true
	}

	@Route(url = ROUTE_PRIVACY)
	fun openPrivacyActivity(options: RouteOptions): Boolean {
		options.coreActivity ?: return false

		options.coreActivity
				?.apply {
					startActivity(
							PrivacyActivity.IntentFactory.create(
									options.coreActivity!!,
									options.queryParameters["update"]?.toBoolean() ?: false
							)
					)
				}
		return true
	}

	@Route(url = ROUTE_LOGIN)
	fun onOpenLogin(options: RouteOptions): Boolean {
		options.coreActivity
				?.also { activity ->
					if (options.queryParameters.keys.contains("details")) {
						activity.startActivity(LoginActivity.create(activity,
								options.queryParameters["details"]!!))
					} else {
						activity
								.apply {
									startActivity(LoginActivity.create(this))
								}
					}
				} ?: return false
		return true
	}

	@Route(url = ROUTE_LOGOUT)
	fun onUriLogout(options: RouteOptions): Boolean {
		try {
			options.coreActivity ?: return false

			options.coreActivity
					?.apply {
						// The dialog blocks the screen while tokens are invalidated; it is shown
						// with the dialog class's simple name as its fragment tag.
						BlockingDialog
								.createInstance(null, true)
								.apply { show(supportFragmentManager, javaClass.simpleName) }

						// Invalidation runs on the io scheduler, and its result is delivered on
						// the main thread, where activities can be started.
						userProvider.invalidateTokensAndLogout()
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.doFinally {
									options.coreActivity
											?.also { activity ->
												activity
														.apply {
															startActivity(LoggedOutActivity.IntentFactory.create(this))
															finishAffinity()
														}
											}
								}
								.subscribe({
									ServiceProvider.get(LoggingService::class.java)
											.log(this@OnboardingDestination, "Successfully invalidated tokens")
								}, {
									userProvider.sessionExpired()
								})
					}
			// true is returned as soon as the stream is subscribed, before logout has finished.
			return true
		} catch (throwable: Throwable) {
			ServiceProvider.get(LoggingService::class.java)
					.log(this, throwable)

			return false
		}
	}

	@Route(url = ROUTE_SESSION_EXPIRED)
	fun openSessionExpiredActivity(options: RouteOptions): Boolean {
		options.coreActivity ?: return false

		options.coreActivity
				?.apply {
					startActivity(
							SessionExpiredActivity.IntentFactory.create(options.coreActivity!!)
					)
					// Closing the stack leaves the session-expired screen as the only screen in
					// the task.
					options.coreActivity!!.finishAffinity()
				}
		return true
	}
}
