/*
 * Bridges native modules and a React Native JavaScript side through one shared object. Lifecycle,
 * custom and data-request events go out through a device event emitter. Before the emitter is
 * registered, lifecycle and custom sends are dropped, while data requests are queued as Pending
 * and sent once it arrives. Sent requests wait in a response list as InProgress until
 * notifyDataReceived completes them by name. Incoming actions fan out to callbacks keyed by module
 * name.
 */
package co.galvania.android.reactnativebridge.events

import co.galvania.android.core.module.AbstractModule
import co.galvania.android.reactnativebridge.SpencerMapParser
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.UUID

object SpencerRNEvents {

    const val EVENT_COMPLETE_SURVEY = "EVENT_COMPLETE_SURVEY"
    const val EVENT_REMOVE_SURVEY = "EVENT_REMOVE_SURVEY"

    private const val EVENT_CUSTOM = "custom"
    private const val EVENT_DATA_REQUEST = "dataRequest"
    private const val EVENT_SPENCER_USER_LIFECYCLE = "lifecycle"
    private const val EVENT_ANDROID_LIFECYCLE = "viewLifecycle"

    private const val PARAM_NAME = "name"
    private const val PARAM_BODY = "body"
    private const val PARAM_INSTANCE_ID = "instanceId"
    private const val PARAM_DATA_REQUEST_NAME = "dataRequestName"

    /**
     * Created on first use and then reused, so every send that omits an instance id shares one
     * random id for the process.
     */
    private val generatedInstanceId by lazy { UUID.randomUUID().toString() }
    /**
     * Keyed by module name, so registering again under the same name replaces the earlier
     * callback.
     */
    private val callbacks = mutableMapOf<String, (String, String) -> Unit>()

    // Null values are ignored; once an emitter is set, queued data requests are sent.
    private var rnEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter? = null
        set(value) {
            if (value != null) synchronized(pendingDataRequests) {
                field = value
                executePendingDataRequests()
            }
        }
    private val pendingDataRequests =
        mutableListOf<Pair<ObservableEmitter<ReactDataRequestState>, ReactDataRequest>>()
    private val pendingDataResponses =
        mutableListOf<Pair<ObservableEmitter<ReactDataRequestState>, ReactDataRequest>>()
    private val gson by lazy { Gson() }

    fun registerCallbackEventForModule(
        moduleName: String,
        callback: (eventName: String, eventData: String) -> Unit
    ) {
        callbacks[moduleName] = callback
    }

    fun registerCallbackEventForModule(module: AbstractModule, callback: (eventName: String, eventData: String) -> Unit) {
        registerCallbackEventForModule(module.moduleName, callback)
    }

    fun unregisterCallbackEventForModule(moduleName: String) {
        callbacks.remove(moduleName)
    }

    fun unregisterCallbackEventForModule(module: AbstractModule) {
        unregisterCallbackEventForModule(module.moduleName)
    }

    /**
     * Passes the same name and data to every registered callback; nothing filters by module.
     */
    fun notifyNewAction(name: String, data: String) {
        callbacks.forEach {
            it.value.invoke(name, data)
        }
    }

    fun registerRNEmitter(rnEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter) {
        SpencerRNEvents.rnEventEmitter = rnEventEmitter
    }

    /**
     * Runs inside the setter's lock and iterates over a copy because entries are removed during
     * the loop. For example, a body of id to 1 with name "user" is sent as id 1 plus
     * dataRequestName "user"; a body key already called dataRequestName is overwritten by the
     * name.
     */
    private fun executePendingDataRequests() {
        pendingDataRequests.toList().forEach {
            rnEventEmitter?.run {
                emit(
                    EVENT_DATA_REQUEST,
                    SpencerMapParser.toWritableMap(
                        it.second.body +
                                (PARAM_DATA_REQUEST_NAME to it.second.name)
                    )
                )
                pendingDataResponses.add(it)
                it.first.onNext(InProgress)
                pendingDataRequests.remove(it)
            }
        }
    }

    /**
     * Emits on the viewLifecycle channel with only the event name and the caller's instance id.
     */
    fun sendAndroidLifecycle(
        event: AndroidLifecycleEvents,
        instanceId: String
    ) {
        rnEventEmitter?.emit(
            EVENT_ANDROID_LIFECYCLE, SpencerMapParser.toWritableMap(
                mapOf(
                    PARAM_NAME to event.viewLifecycleEventName,
                    PARAM_INSTANCE_ID to instanceId
                )
            )
        )
    }

    /**
     * This overload emits on the lifecycle channel instead and adds one caller-chosen key; a
     * paramName of "name" or "instanceId" replaces that entry, since later map pairs win.
     */
    @JvmOverloads
    fun sendAndroidLifecycle(
        event: AndroidLifecycleEvents,
        paramName: String,
        paramData: String,
        instanceId: String = generatedInstanceId
    ) {
        rnEventEmitter?.emit(
            EVENT_SPENCER_USER_LIFECYCLE,
            SpencerMapParser.toWritableMap(
                mapOf(
                    PARAM_NAME to event.viewLifecycleEventName,
                    PARAM_INSTANCE_ID to instanceId,
                    paramName to paramData
                )
            )
        )
    }

    @JvmOverloads
    fun sendCustomEvent(eventName: String, data: String, instanceId: String = generatedInstanceId) {
        rnEventEmitter?.emit(
            EVENT_CUSTOM,
            SpencerMapParser.toWritableMap(
                mapOf(
                    PARAM_NAME to eventName,
                    PARAM_BODY to data,
                    PARAM_INSTANCE_ID to instanceId
                )
            )
        )
    }

    @JvmOverloads
    fun sendCustomEvent(eventName: String, data: Map<String, Any?>, instanceId: String = generatedInstanceId) {
        // Serializes the map to a JSON string with Gson, so both overloads reach JavaScript with a
        // string body.
        rnEventEmitter?.emit(
            EVENT_CUSTOM,
            SpencerMapParser.toWritableMap(
                mapOf(
                    PARAM_NAME to eventName,
                    PARAM_BODY to gson.toJson(data),
                    PARAM_INSTANCE_ID to instanceId
                )
            )
        )
    }

    // Completes and drops the pending responses waiting for the given request name.
    fun notifyDataReceived(name: String, data: String) {
        // Takes the same lock as requestData and the emitter setter, so a response cannot
        // interleave with a request being moved into pendingDataResponses. Every entry with the
        // name gets Completed, so two requests sharing a name receive the same data; an unknown
        // name changes nothing.
        synchronized(pendingDataRequests) { pendingDataResponses.removeAll {
            val matches = it.second.name == name
            if (matches) {
                it.first.onNext(Completed(data))
            }
            matches
        } }
    }

    /**
     * The body runs on each subscription, so each subscriber sends its own request. Only onNext is
     * called here, so the stream stays open after Completed.
     */
    fun requestData(request: ReactDataRequest): Observable<ReactDataRequestState> =
        Observable.create<ReactDataRequestState> {
            synchronized(pendingDataRequests) { if (rnEventEmitter != null) {
                rnEventEmitter?.run {
                    emit(
                        EVENT_DATA_REQUEST,
                        SpencerMapParser.toWritableMap(
                            request.body +
                                    (PARAM_DATA_REQUEST_NAME to request.name)
                        )
                    )
                    pendingDataResponses.add(it to request)
                    it.onNext(InProgress)
                }
            } else {
                pendingDataRequests.add(it to request)
                it.onNext(Pending)
            } }
        }
}
