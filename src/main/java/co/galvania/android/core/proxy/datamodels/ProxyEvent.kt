/*
 * Pairs an event name with its payload class and the callback that receives it.
 */
package co.galvania.android.core.proxy.datamodels

data class ProxyEvent<EventData : ProxyDataModel>(val eventName: String = "",
                                                  val dataModel: Class<EventData>? = null,
                                                  val fire: ((EventData) -> Unit)? = null) {

    /**
     * The cast is unchecked at runtime, and a null callback makes this a no-op.
     */
    @Suppress("UNCHECKED_CAST")
    fun <EventDataModel> fire(eventData: EventDataModel) {
        fire?.invoke(eventData as EventData)
    }
}
