package co.selrania.android.mobileservices.pushes.messaging

import android.content.Context
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mobileservices.pushes.messaging.clients.GMSMessagingClient
import co.selrania.android.mobileservices.pushes.messaging.clients.HMSMessagingClient
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging
import java.lang.ref.WeakReference

/**
 * This class creates and provides the correct architecture for the current main host mode (
 * including [IMSMessaging] class) and provides the *simple-to-use* uncoupled architecture for
 * [IMSMessaging] instances, no matter the host mode (Google Mobile Services or Huawei Mobile
 * Services).
 *
 * A simple create is enough to retrieve the reference to the already initialized class which
 * implements [IMSMessaging].
 *
 */
class MSMessaging private constructor(private val client: IMSMessaging) : IMSMessaging {

    /**
     * Reads the host mode on each call, so the text reflects the current mode rather than the one
     * this instance was built for.
     */
    override fun toString(): String {
        return "Mobile Services Messaging on [${MSCore.getServicesHostMode().localizedName}]"
    }

    /**
     * Every construction replaces the shared reference, so the most recently built instance is the
     * one create() hands back.
     */
    init {
        instance = WeakReference(this)
    }

    companion object {

        /**
         * The fixed service name.
         *
         */
        const val SERVICE_NAME = "Mobile Services Messaging"

        /**
         * An internal nullable weak referenced variable which contains the current instance of the
         * not-null holder of [IMSMessaging] instance.
         *
         */
        private var instance: WeakReference<IMSMessaging?>? = null

        /**
         * This method creates the final [IMSMessaging] instance which you can use across the entire
         * project. No need of constructors, and no need to worry in the future about changing
         * dependencies.
         *
         * - If the instance is already initialized internally, no need to call the method again!
         * The already instantiated [IMSMessaging] instance reference will be returned at the next
         * calls.
         *
         * @param context the context we can use to access [IMSMessaging].
         */
        @JvmStatic
        fun create(context: Context): IMSMessaging {
            // The reference is weak: once no caller holds the instance it can be collected, and
            // the next call builds a fresh client.
            return instance?.get() ?: createMessagingClient(context)
        }

        /**
         * This method will return the correct [IMSMessaging] instance depending on the current
         * [MSHostMode]. It will not have the check of "if the instance already exists", so it is
         * to be intended as a *forced* creation of the instance.
         *
         * @param context the context we can use to access [IMSMessaging].
         */
        private fun createMessagingClient(context: Context): IMSMessaging {
            // Covers every MSHostMode value; a new mode will stop this compiling until it gets a
            // branch here.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    val client = FirebaseMessaging.getInstance()
                    MSMessaging(GMSMessagingClient(client))
                }

                MSHostMode.HUAWEI_HMS -> {
                    val client = HmsMessaging.getInstance(context)
                    // The instance id is captured once here; the HMS client reads its push token
                    // later, on each call.
                    val instanceId = MSPushes.getInstanceId(context)
                    MSMessaging(HMSMessagingClient(client, instanceId))
                }

                // Callers must expect this exception when no supported services host is detected,
                // since nothing is cached in that case.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }

    /**
     * All four operations forward unchanged to the platform client, so topic rules and failures
     * come from it.
     */
    override fun subscribe(topic: String): Task<Void> {
        return client.subscribe(topic)
    }

    override fun subscribe(topic: String, task: MSSimpleTask<Void>) {
        client.subscribe(topic, task)
    }

    override fun unsubscribe(topic: String): Task<Void> {
        return client.unsubscribe(topic)
    }

    override fun unsubscribe(topic: String, task: MSSimpleTask<Void>) {
        client.unsubscribe(topic, task)
    }
}
