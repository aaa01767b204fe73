/*
 * Tracker variant whose action name and card type CoreFragment.trackScreen passes to
 * trackScreenAction.
 */
package co.galvania.android.core.app

data class ActionTracker(
    val actionName: String,
    val cardType: String
) : AnalyticsTrackerType()
