package co.selrania.android.mobileservices.pushes.service

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage

/**
 * The app's receiver of push events, registered with MSPushes.registerAppMessagingService. The
 * platform push service hands each event on to it and sets itself as hostMessagingService.
 */
abstract class MSMessagingService {

    var hostMessagingService: IMSMessagingService? = null

    abstract fun onMessageReceived(message: IMSRemoteMessage)

    open fun onNewToken(token: String) {}

    open fun onMessageSent(messageId: String) {}

    open fun onDeletedMessages() {}
}
