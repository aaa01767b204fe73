package co.selrania.android.mobileservices.pushes.service

import android.content.Context
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage

/**
 * The platform push service (Firebase or Huawei) that delivers to the app's MSMessagingService.
 */
interface IMSMessagingService {

    val appContext: Context

    fun getContext(): Context

    fun onMessageReceived(message: IMSRemoteMessage)

    fun onNewToken(token: String)

    fun onMessageSent(messageId: String)

    fun onDeletedMessages()
}
