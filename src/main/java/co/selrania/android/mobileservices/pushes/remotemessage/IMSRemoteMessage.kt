/*
 * Common view of a push message's fields; each platform message is mapped onto these types, and
 * ttl is the only nullable field.
 */
package co.selrania.android.mobileservices.pushes.remotemessage

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification

/**
 * A push message, whichever mobile services delivered it.
 */
interface IMSRemoteMessage {
    val from: String
    val to: String
    val messageId: String
    val data: Map<String, String>
    val messageType: String
    val priority: Int
    val notification: IMSNotification
    val originalPriority: Int
    val sentTime: Long
    val collapseKey: String
    val ttl: Int?
}
