package com.obravia.android.spencer.core.language

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.feed.SpencerSyncManager
import co.galvania.android.core.module.lifecycle.LifeCycleManager

import com.obravia.android.spencer.core.user.UserProvider

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * This class handles the locale changes of the system within SDK
 */

class LocaleChangedReceiver : BroadcastReceiver(), KoinComponent {

    val userProvider by inject<UserProvider>()
    private val spencerSyncManager by inject<SpencerSyncManager>()
    val lifeCycleManager by inject<LifeCycleManager>()
    val localeManager by inject<LocaleManager>()

    /**
     * Runs when the system locale changes. A language the user picked by hand wins over the system
     * setting.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val log = ServiceProvider.get(LoggingService::class.java)
        log.log(this, "Locale changed")

        // Without a context there are no resources to apply the locale to.
        if (context == null) {
            return
        }

        if (localeManager.userPickedLanguage) {
            return
        }

        // The supported locale closest to the new system locale.
        val newLocale = localeManager.fetchPreferredLocale()

        // force the determined Locale on the resources
        localeManager.forceLocale(context, newLocale)

        // check if languages actually changed
        if (userProvider.getLastLanguage() != newLocale.language) {
            log.log(this, "Language changed from ${userProvider.getLastLanguage()} to ${newLocale.language}")

            // update language in UserProvider
            userProvider.setLastLanguage(newLocale.language)

            // Listeners and sync fire only when the language code differs, so a region-only change
            // such as en-US to en-GB triggers neither.
            lifeCycleManager.fireOnLanguageChanged(newLocale.language)

            // Only logged-in users are synchronized.
            if (userProvider.isLoggedIn) {
                spencerSyncManager.initiateSynchronizationAsync()
            }
        }
    }
}
