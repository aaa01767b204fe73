/*
 * Static entry point for pushes: the getters build an instance-id or messaging object from a
 * Context, and registration stores one messaging service for internal readers.
 */
package co.selrania.android.mobileservices.pushes

import android.content.Context

import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceId
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import co.selrania.android.mobileservices.pushes.messaging.MSMessaging
import co.selrania.android.mobileservices.pushes.service.MSMessagingService

object MSPushes {

    @JvmStatic
    fun getInstanceId(context: Context): IMSInstanceId = MSInstanceId.getInstance(context)

    @JvmStatic
    fun getMessaging(context: Context): IMSMessaging = MSMessaging.create(context)

    @JvmStatic
    fun registerAppMessagingService(service: MSMessagingService) {
        messagingService = service
    }

    /**
     * Holds only the most recent registration and stays null until registerAppMessagingService is
     * called.
     */
    internal var messagingService: MSMessagingService? = null
}
