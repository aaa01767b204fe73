/*
 * Extends the analytics environment so one tracker receives the Google Analytics account id before
 * it loads. The property key is chosen by the debuggable flag.
 */
package co.galvania.android.core.analytic

import android.content.Context

import co.galvania.android.core.firebasesupport.Tracker

import com.obravia.android.spencer.core.config.SpencerConfig

class SpencerAnalyticsEnvironment constructor(
    context: Context,
    private val debuggable: Boolean,
    private val spencerConfig: SpencerConfig
) : AnalyticsEnvironmentV2(
    context,
    debuggable
) {

    override fun beforeLoad(id: String, tracker: Tracker) {
        // Other tracker ids are left untouched. The same configured id is written in both
        // branches, so debug and release builds differ only in the property key name.
        if (id == "googleanalytics_2") {
            if (debuggable) {
                tracker.setConfigProperty(
                    "account_id_test",
                    spencerConfig.analytics.googleAnalyticsId
                )
            } else {
                tracker.setConfigProperty(
                    "account_id_prod",
                    spencerConfig.analytics.googleAnalyticsId
                )
            }
        }
    }
}
