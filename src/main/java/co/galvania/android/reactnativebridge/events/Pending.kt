/*
 * A data request state object with no data, distinct from InProgress.
 */
package co.galvania.android.reactnativebridge.events

object Pending : ReactDataRequestState()
