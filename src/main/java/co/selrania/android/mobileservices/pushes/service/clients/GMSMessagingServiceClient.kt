/*
 * Bridges Firebase Cloud Messaging callbacks to the library's shared push messaging service. When
 * constructed, the instance registers itself as the host service, but only if the core is
 * initialized and the host mode is Google services; otherwise it just logs. Each Firebase callback
 * first runs the superclass behaviour and then forwards to MSPushes.messagingService, doing
 * nothing more when that service is null. Incoming Firebase messages are wrapped in the agnostic
 * remote message type before they are forwarded.
 */
package co.selrania.android.mobileservices.pushes.service.clients

import android.content.Context
import android.util.Log
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.mobileservices.pushes.remotemessage.MSRemoteMessage
import co.selrania.android.mobileservices.pushes.service.IMSMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * [FirebaseMessagingService] host in order to make a agnostic messaging service holder.
 *
 * This class makes possible to contract services features that are agnostic for push messaging.
 *
 * @see IMSMessagingService
 */
class GMSMessagingServiceClient : FirebaseMessagingService(), IMSMessagingService {

    init {
        if (MSCore.isInitialized && MSCore.servicesHostMode == MSHostMode.GOOGLE_SERVICES) {
            MSPushes.messagingService?.hostMessagingService = this
        } else {
            Log.d("GMS Messaging Service", "Mobile Services was not initialized or host is not Google!.")
        }
    }

    override val appContext: Context
        get() = applicationContext

    /**
     * Returns the service itself as the context, while appContext gives the application context
     * instead.
     */
    override fun getContext(): Context = this

    override fun onMessageReceived(message: IMSRemoteMessage) {
        MSPushes.messagingService?.onMessageReceived(message)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Wraps the Firebase message in the agnostic type and sends it through the
        // IMSRemoteMessage overload, so both entry points share one forwarding path.
        onMessageReceived(MSRemoteMessage.create(message))
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MSPushes.messagingService?.onNewToken(token)
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
        MSPushes.messagingService?.onMessageSent(messageId)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        MSPushes.messagingService?.onDeletedMessages()
    }
}
