package co.selrania.android.mobileservices.pushes.messaging.clients

import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

/**
 * This class represents the "copied-style" architecture for the Google Services implementation
 * of messaging features, so that callers do not depend on the official Firebase Messaging
 * instance directly.
 *
 * All the methods will be translated internally to official Google Mobile Services calls.
 *
 */
internal class GMSMessagingClient(private val client: FirebaseMessaging) : IMSMessaging {

    /**
     * The topic is passed to Firebase as-is, with no character translation, unlike the HMS client.
     */
    override fun subscribe(topic: String): Task<Void> {
        return client.subscribeToTopic(topic)
    }

    /**
     * The callback variant hands the Firebase task to MSSimpleTask instead of returning it.
     */
    override fun subscribe(topic: String, task: MSSimpleTask<Void>) {
        MSSimpleTask.asMS(client.subscribeToTopic(topic), task)
    }

    override fun unsubscribe(topic: String): Task<Void> {
        return client.unsubscribeFromTopic(topic)
    }

    override fun unsubscribe(topic: String, task: MSSimpleTask<Void>) {
        MSSimpleTask.asMS(client.unsubscribeFromTopic(topic), task)
    }
}
