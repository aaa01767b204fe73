/*
 * Receives push messages and token changes from the messaging service and passes them on. Each
 * message is logged three times and then given to PushManager, and a new token triggers
 * IPushService.onTokenRefresh.
 */
package com.obravia.android.spencer.core.push.firebase

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.mobileservices.pushes.service.MSMessagingService
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.obravia.android.spencer.core.push.IPushService
import com.obravia.android.spencer.core.push.PushManager

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * This is the place right where we receive the messages!
 */
class SpencerMessagingService : MSMessagingService(), KoinComponent {

    /**
     * Koin resolves this on first use, so a missing binding fails only when the first message or
     * token arrives.
     */
    private val pushManager: PushManager by inject()

    private val pushService: IPushService by inject()

    override fun onMessageReceived(message: IMSRemoteMessage) {
        // The three entries log a marker, the message's data map, and then the whole message.
        ServiceProvider.get(LoggingService::class.java).log(this, "RECEIVED A MESSAGE")
        ServiceProvider.get(LoggingService::class.java).log(this, message.data.toString())
        ServiceProvider.get(LoggingService::class.java).log(this, message.toString())

        pushManager.onPushReceived(message)
    }

    override fun onNewToken(token: String) {
        // The base class handles the token before pushService is told to refresh.
        super.onNewToken(token)
        pushService.onTokenRefresh()
    }

}
