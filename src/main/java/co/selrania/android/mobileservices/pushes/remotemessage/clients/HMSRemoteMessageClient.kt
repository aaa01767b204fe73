package co.selrania.android.mobileservices.pushes.remotemessage.clients

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import co.selrania.android.mobileservices.pushes.compitability.notification.MSNotification
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.huawei.hms.push.RemoteMessage

/**
 * [RemoteMessage] host in order to make a agnostic remote message holder.
 *
 * This class makes possible to contract services features that are agnostic for push messaging.
 *
 * @param hmsRemoteMessage a [RemoteMessage] that is base instance of this class.
 *
 * @see IMSRemoteMessage
 */
internal class HMSRemoteMessageClient(private val hmsRemoteMessage: RemoteMessage) :
    IMSRemoteMessage {

    /**
     * One Gson instance is shared by all clients and is created on first access to data.
     */
    companion object {

        /**
         * Lazy initialized Gson
         */
        private val gson by lazy { Gson() }

    }

    override val from: String
        get() = hmsRemoteMessage.from

    override val to: String
        get() = hmsRemoteMessage.to

    override val messageId: String
        get() = hmsRemoteMessage.messageId

    /**
     * The HMS payload is parsed from JSON again on every read. When the result is not a map, data
     * is the empty map.
     */
    override val data: Map<String, String>
        get() = gson.fromJson(hmsRemoteMessage.data, JsonObject::class.java)?.entrySet()
            ?.associate { (key, value) ->
                key to if (value.isJsonPrimitive) value.asString else value.toString()
            }
            ?: emptyMap<String, String>()

    override val messageType: String
        get() = hmsRemoteMessage.messageType

    override val priority: Int
        get() = hmsRemoteMessage.priority

    /**
     * A new notification wrapper is built around the HMS notification on every read.
     */
    override val notification: IMSNotification
        get() = MSNotification.create(hmsRemoteMessage.notification)

    override val originalPriority: Int
        get() = hmsRemoteMessage.originalPriority

    override val sentTime: Long
        get() = hmsRemoteMessage.sentTime

    override val collapseKey: String
        get() = hmsRemoteMessage.collapseKey

    override val ttl: Int?
        get() = hmsRemoteMessage.ttl
}
