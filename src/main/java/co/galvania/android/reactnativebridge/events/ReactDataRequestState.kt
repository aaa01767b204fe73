/*
 * Sealed base of the data request states, such as Pending, InProgress and Completed.
 */
package co.galvania.android.reactnativebridge.events

sealed class ReactDataRequestState
