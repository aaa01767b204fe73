/*
 * AnalyticsTrackerType holding one card type string, compared by value as a data class.
 */
package co.galvania.android.core.app

data class OverviewTracker(val cardType: String) : AnalyticsTrackerType()
