/*
 * Implements IMSInstanceId on HmsInstanceId, obtained lazily for the stored context. Push tokens
 * use the app id with the "HCM" scope. getInstanceId reads the id and token synchronously and
 * invokes the callback before returning, never passing an exception.
 */
package co.selrania.android.mobileservices.pushes.instanceid.clients

import android.content.Context
import android.util.Log

import co.selrania.android.mobileservices.core.support.MobileServicesHelper
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceIdResult

import com.huawei.hms.aaid.HmsInstanceId

class HMSInstanceIdClient(private val context: Context): IMSInstanceId {

    private val client: HmsInstanceId by lazy { HmsInstanceId.getInstance(context) }

    override fun getToken(): String? {
        return client.token
    }

    override fun getPushToken(): String? {
        MobileServicesHelper.getInstance().getAppId(context)?.run {
            // Unlike the Firebase client, a null scoped token also falls back to the default
            // token, not only a missing app id.
            this@HMSInstanceIdClient.getToken(this, "HCM")?.let {
                return it
            }
        }
        return this.getToken()
    }

    override fun getId(): String {
        return client.id
    }

    override fun getToken(name: String, scope: String): String? {
        return client.getToken(name, scope)
    }

    override fun getInstanceId(callback: (MSInstanceIdResult?, Exception?) -> Unit) {
        val id = client.id
        val token = client.token
        callback.invoke(MSInstanceIdResult(id, token), null)
    }

    override fun deleteToken(name: String, scope: String): Boolean {
        // Failures are logged and reported as false rather than thrown.
        return try {
            client.deleteToken(name, scope)
            true
        } catch (e: Exception) {
            Log.e(MSInstanceId.SERVICE_NAME, e.message ?: "Error deleting token")
            false
        }
    }

    override fun deletePushToken(context: Context): Boolean {
        MobileServicesHelper.getInstance().getAppId(context)?.run {
            return this@HMSInstanceIdClient.deleteToken(this, "HCM")
        }
        // A missing app id means no deletion is attempted, so the result is false.
        return false
    }
}
