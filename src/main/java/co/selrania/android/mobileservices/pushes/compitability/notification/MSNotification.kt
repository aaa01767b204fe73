/*
 * Wraps the notification part of a Firebase or Huawei push message in one IMSNotification, so
 * callers read title and body without knowing which services delivered it.
 */
package co.selrania.android.mobileservices.pushes.compitability.notification

import com.google.firebase.messaging.RemoteMessage

class MSNotification private constructor(override val title: String?, override val body: String?) : IMSNotification {

    companion object {

        /**
         * A null notification still gives an object, with null title and body.
         */
        @JvmStatic
        fun create(notification: RemoteMessage.Notification?): IMSNotification =
            MSNotification(notification?.title, notification?.body)

        @JvmStatic
        fun create(notification: com.huawei.hms.push.RemoteMessage.Notification?): IMSNotification =
            MSNotification(notification?.title, notification?.body)
    }
}
