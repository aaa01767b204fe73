package co.selrania.android.mobileservices.pushes.messaging.clients

import android.util.Log
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.core.compatibility.asGMS
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import com.google.android.gms.tasks.Task
import com.huawei.hms.push.HmsMessaging

/**
 * This class represents the "copied-style" architecture for the Huawei Services implementation
 * of messaging features, so that callers do not depend on the official Huawei HMS Messaging
 * instance directly.
 *
 * All the methods will be translated internally to official Huawei Mobile Services calls.
 *
 */
internal class HMSMessagingClient(
    private val client: HmsMessaging,
    private val instanceId: IMSInstanceId
) : IMSMessaging {

    /**
     * Runs on every construction, so push is switched on before any subscribe or unsubscribe call.
     */
    init {
        client.turnOnPush()
    }

    companion object {

        /**
         * The debug logging tag.
         *
         */
        private const val TAG = "HMS Messaging"

        /**
         * A hash-map which allows to translate each known character that cannot be used in Huawei
         * HMS topics naming.
         *
         */
        private val topicCharMapping = hashMapOf(
            "-" to "_",
            ":" to ".",
            "/" to "~",
            "\\" to "%",
        )

        /**
         * This extension translates the current [String], which follows the Firebase topic
         * naming, replacing the characters that are invalid in the HMS naming.
         *
         * This method will iterate all the mapped characters and translate them with the
         * internal [topicCharMapping].
         *
         * @return the translated version (to HMS format) of the current [String] we are extending.
         */
        private fun String.toHMSTopic(): String {
            var newVal: String = this
            // HashMap order is unspecified, but no replacement output is itself a key, so order
            // never changes the result. Example: "news-eu:sports" becomes "news_eu.sports".
            for (contain in topicCharMapping.keys) {
                // An empty topic, or one with none of the mapped characters, is returned
                // unchanged.
                if (newVal.contains(contain)) {
                    newVal = newVal.replace(contain, topicCharMapping[contain]!!)
                }
            }

            return newVal
        }
    }

    override fun subscribe(topic: String): Task<Void> {
        // Logs only whether a push token exists, never its value.
        Log.d(TAG, "Push token is: ${if (instanceId.pushToken != null) "[redacted]" else null}")
        // Topics are translated here, so callers keep using Firebase-style names.
        return client.subscribe(topic.toHMSTopic()).asGMS()
    }

    override fun subscribe(topic: String, task: MSSimpleTask<Void>) {
        Log.d(TAG, "Push token is: ${if (instanceId.pushToken != null) "[redacted]" else null}")
        MSSimpleTask.asMS(client.subscribe(topic.toHMSTopic()), task)
    }

    override fun unsubscribe(topic: String): Task<Void> {
        Log.d(TAG, "Push token is: ${if (instanceId.pushToken != null) "[redacted]" else null}")
        return client.unsubscribe(topic.toHMSTopic()).asGMS()
    }

    override fun unsubscribe(topic: String, task: MSSimpleTask<Void>) {
        Log.d(TAG, "Push token is: ${if (instanceId.pushToken != null) "[redacted]" else null}")
        MSSimpleTask.asMS(client.unsubscribe(topic.toHMSTopic()), task)
    }
}
