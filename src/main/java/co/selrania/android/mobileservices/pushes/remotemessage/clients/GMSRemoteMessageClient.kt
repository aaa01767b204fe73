/*
 * Adapts a Firebase RemoteMessage to IMSRemoteMessage by reading each field from the wrapped
 * message on every access, with nothing cached. Nullable string fields become empty strings, while
 * the data map and the numbers pass through as Firebase gives them.
 */
package co.selrania.android.mobileservices.pushes.remotemessage.clients

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import co.selrania.android.mobileservices.pushes.compitability.notification.MSNotification
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import com.google.firebase.messaging.RemoteMessage

/**
 * [RemoteMessage] host in order to make a agnostic remote message holder. Fields Firebase leaves
 * unset read as empty strings.
 *
 * @see IMSRemoteMessage
 */
internal class GMSRemoteMessageClient(private val gmsRemoteMessage: RemoteMessage) : IMSRemoteMessage {

    /**
     * An empty string, not null, stands for a missing sender, so callers cannot tell unset from
     * empty.
     */
    override val from: String
        get() = gmsRemoteMessage.from ?: ""

    override val to: String
        get() = gmsRemoteMessage.to ?: ""

    override val messageId: String
        get() = gmsRemoteMessage.messageId ?: ""

    override val data: Map<String, String>
        get() = gmsRemoteMessage.data

    override val messageType: String
        get() = gmsRemoteMessage.messageType ?: ""

    override val priority: Int
        get() = gmsRemoteMessage.priority

    /**
     * A new MSNotification is built on each read, and there is one even when the message has no
     * notification, with null title and body.
     */
    override val notification: IMSNotification
        get() = MSNotification.create(gmsRemoteMessage.notification)

    override val originalPriority: Int
        get() = gmsRemoteMessage.originalPriority

    override val sentTime: Long
        get() = gmsRemoteMessage.sentTime

    override val collapseKey: String
        get() = gmsRemoteMessage.collapseKey ?: ""

    override val ttl: Int?
        get() = gmsRemoteMessage.ttl
}
