/*
 * Keeps one shared registry of proxy events keyed by name, where registering a name again replaces
 * the earlier event. fireProxyEvent looks the event up by name, creates its data model by
 * reflection, fills it from the map and passes the result to the event's callback.
 */
package co.galvania.android.core.proxy

import co.galvania.android.core.proxy.datamodels.ProxyEvent

object EventsProxy {
    val proxyEvents: MutableMap<String, ProxyEvent<*>> = mutableMapOf()
    fun <Event : ProxyEvent<*>> registerProxyEvent(event: Event) {
        proxyEvents[event.eventName] = event
    }

    fun <EventData : ProxyEvent<*>> hasEventFor(eventData: EventData): Boolean {
       return proxyEvents.containsKey(eventData.eventName)
    }

    fun hasEventFor(eventName: String) = proxyEvents.any { it.key == eventName }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun fireProxyEvent(eventName: String, data: Map<String, Any>) {
        if (!hasEventFor(eventName)) return

        // An event without a data model class is skipped silently, and newInstance needs a
        // no-argument constructor or it throws the declared exceptions.
        proxyEvents[eventName]?.let { event ->
            event.dataModel
                    ?.newInstance()
                    ?.parse(data)
                    ?.let { event.fire(it) }
        }
    }
}
