/*
 * Contract for sending one named event about an entity, with optional data.
 */
package co.galvania.android.core.measurements

import android.content.Context

interface EventHubManager {

    fun sendEvent(context: Context, entity: String, eventName: String, data: Map<String, Any>?)
}
