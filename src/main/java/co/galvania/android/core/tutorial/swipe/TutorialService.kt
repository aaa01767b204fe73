/*
 * Records whether the one-time FAB pulse has happened, keeping the flag in device-level settings
 * under a single key, so it applies to the device rather than the user.
 */
package co.galvania.android.core.tutorial.swipe

import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.storage.DeviceSettings
import co.galvania.android.core.storage.UserSettings

class TutorialService
(
        private val userSettings: UserSettings,
        private val deviceSettings: DeviceSettings,
        val nativeFeedService: FeedService
) {

    // Becomes true once onPulseFabDone has stored the flag; nothing here clears it again.
    val hasPulsedFab: Boolean
        get() = deviceSettings.hasDone(KEY_PULSE_FAB)

    fun onPulseFabDone() {
        deviceSettings.setHasDone(KEY_PULSE_FAB, true)
    }

    fun onSyncCompleted() {}

    companion object {
        const val KEY_PULSE_FAB = "PULSE_FAB"
    }
}
