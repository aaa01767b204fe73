/*
 * A data request state that holds its result as a String.
 */
package co.galvania.android.reactnativebridge.events

data class Completed(val result: String) : ReactDataRequestState()
