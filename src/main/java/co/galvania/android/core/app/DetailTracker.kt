/*
 * Tracker variant whose item id, name and card type are passed to trackScreenDetail.
 */
package co.galvania.android.core.app

data class DetailTracker(
    val itemId: String,
    val itemName: String,
    val cardType: String
) : AnalyticsTrackerType()
