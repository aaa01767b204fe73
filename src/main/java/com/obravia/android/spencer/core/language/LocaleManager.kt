package com.obravia.android.spencer.core.language

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import co.galvania.android.core.storage.UserSettings

import com.obravia.android.spencer.core.config.SpencerConfig

import java.util.Locale

class LocaleManager @JvmOverloads constructor(
    private val spencerconfig: SpencerConfig,
    private val userSettings: UserSettings? = null,
) {

    /** The list of supported languages */
    val supportedLocales: List<Locale> by lazy {
        // Parsed once per instance. Identifiers are BCP 47 tags such as "en-US".
        spencerconfig.app.localization.supportedLocaleIdentifiers
            .map { Locale.forLanguageTag(it) }
    }

    /** True if user picked language manually */
    val userPickedLanguage: Boolean by lazy { readUserLocale() != null }

    fun currentLocale(context: Context): Locale {
        val resource = context.resources
        return resource.configuration.locale
    }

    fun fetchPreferredLocale(): Locale =
         resolveSupportedSpencerLocale(supportedLocales, getDeviceLocale())

    fun getDeviceLocale(): Locale =
        Resources.getSystem().configuration.locale

    /**
     * Resolves the locale to use: the user's saved locale if it is supported,
     * otherwise the supported locale closest to the device locale,
     * otherwise the first supported locale.
     */
    private fun resolveSupportedSpencerLocale(
        supportedLocales: List<Locale>,
        deviceLocale: Locale
    ): Locale {
        // A saved locale is used only if it equals a supported entry exactly, region included.
        val userLocale = readUserLocale()
        if (userLocale != null && supportedLocales.contains(userLocale)) {
            // return user's preferred locale
            return userLocale
        }

        // return something close to device locale
        return supportedLocales.firstOrNull { it == deviceLocale }
            ?: supportedLocales.firstOrNull {
                // e.g. match en-US with Locale.ENGLISH
                it.language.split("_")[0] == deviceLocale.language.split("_")[0]
            }
            ?: supportedLocales.first()
    }

    /**
     * Forces the locale on the application's resources; a locale the user picked by hand is also
     * saved as the user's locale.
     *
     * @param applicationContext The Context used to find the resources on which we force the language.
     * @param newLocale The desired new locale.
     * @param userPicked True when the user picked the locale by hand.
     * @return The updated configuration object
     */
    fun forceLocale(
        applicationContext: Context,
        newLocale: Locale,
        userPicked: Boolean = false
    ): Configuration {
        // Throws NoSuchElementException when supportedLocales is empty.
        val resources = applicationContext.resources
        val config: Configuration = resources.configuration
        config.locale = newLocale

        // The saved tag is what readUserLocale returns later, so it also sets userPickedLanguage
        // for instances created afterwards.
        if (userPicked) saveUserLocale(newLocale)

        // Changes the process-wide default used by formatting that takes no explicit Locale.
        Locale.setDefault(newLocale)

        // From API 24 resources resolve through the locale list, so setting config.locale alone is
        // not enough.
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocales(LocaleList(newLocale))
        }

        resources.updateConfiguration(config, resources.displayMetrics)
        return config
    }

    private fun saveUserLocale(locale: Locale) {
        // For example, Locale("en", "US") becomes "en-US", which forLanguageTag turns back into
        // the same locale.
        val languageTag = locale.toLanguageTag()
        // Without userSettings nothing is stored and readUserLocale always returns null.
        userSettings?.setString(LOCALE_KEY,languageTag)
    }

    private fun readUserLocale(): Locale? {
        return userSettings?.getString(LOCALE_KEY)?.let {
            Locale.forLanguageTag(it)
        }
    }

    companion object {
        private const val LOCALE_KEY = "preferred_language"
    }
}
