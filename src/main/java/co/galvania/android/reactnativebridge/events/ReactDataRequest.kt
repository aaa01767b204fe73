/*
 * Pairs an event name with its payload, with an empty map as the default body.
 */
package co.galvania.android.reactnativebridge.events

data class ReactDataRequest(val name: String, val body: Map<String, Any> = emptyMap())
