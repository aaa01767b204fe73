package co.selrania.android.mobileservices.pushes.compitability.notification

/**
 * The notification part of a push message; its fields are null when the message has none.
 */
interface IMSNotification {
    val title: String?
    val body: String?
}
