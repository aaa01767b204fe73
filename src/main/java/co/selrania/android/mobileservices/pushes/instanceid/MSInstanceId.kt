/*
 * Picks the instance-id backend from the host mode MSCore reports, and wraps it so that every
 * IMSInstanceId call goes to that client. A weak reference caches the last wrapper. Callers get
 * the same object while something still holds it, and a freshly built client once it has been
 * collected.
 */
package co.selrania.android.mobileservices.pushes.instanceid

import android.content.Context

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.instanceid.clients.GMSInstanceIdClient
import co.selrania.android.mobileservices.pushes.instanceid.clients.HMSInstanceIdClient

import java.lang.ref.WeakReference

class MSInstanceId private constructor(client: IMSInstanceId): IMSInstanceId by client {

    companion object {

        const val SERVICE_NAME = "MS Instance ID"

        private var instance: WeakReference<MSInstanceId>? = null

        @JvmStatic
        fun getInstance(context: Context): IMSInstanceId {
            // get() returns null after garbage collection, which falls through to building a new
            // wrapper.
            this.instance?.get()?.run {
                return this
            }

            return createInstanceIdClient(context)
        }

        private fun createInstanceIdClient(context: Context): MSInstanceId = when (MSCore.getServicesHostMode()) {
            MSHostMode.GOOGLE_SERVICES -> MSInstanceId(GMSInstanceIdClient(context))
            MSHostMode.HUAWEI_HMS -> MSInstanceId(HMSInstanceIdClient(context))
            // An UNKNOWN host mode throws instead of producing a client.
            MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
        }
    }

    init {
        // Every construction replaces the cached reference, so the newest wrapper wins.
        instance = WeakReference(this)
    }

    override fun toString(): String {
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
