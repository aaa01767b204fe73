/*
 * Sealed root of the tracker variants that CoreFragment.trackScreen matches by runtime type.
 */
package co.galvania.android.core.app

sealed class AnalyticsTrackerType
