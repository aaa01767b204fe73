/*
 * Implements IMSInstanceId on the shared FirebaseInstanceId, passing most calls straight through.
 * Push-token lookup and deletion use the app id from MobileServicesHelper with the "FCM" scope.
 * getInstanceId instead answers asynchronously through the task's listeners.
 */
package co.selrania.android.mobileservices.pushes.instanceid.clients

import android.content.Context
import android.util.Log

import co.selrania.android.mobileservices.core.support.MobileServicesHelper
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceIdResult

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException

class GMSInstanceIdClient(private val context: Context): IMSInstanceId {

    /**
     * Created on first use, so constructing this client does not touch Firebase.
     */
    private val client: FirebaseInstanceId by lazy { FirebaseInstanceId.getInstance() }

    override fun getToken(): String? {
        return client.token
    }

    /**
     * The token for the app id and "FCM", the one deletePushToken deletes (a blocking call). It
     * falls back to the default token when the app id is missing.
     */
    override fun getPushToken(): String? {
        MobileServicesHelper.getInstance().getAppId(context)?.run {
            // Inside run, plain this is the app-id string, so the qualified receiver is needed to
            // reach the client's two-argument getToken.
            return this@GMSInstanceIdClient.getToken(this, "FCM")
        }
        return this.getToken()
    }

    override fun getId(): String? {
        return client.id
    }

    @Throws(IOException::class)
    override fun getToken(name: String, scope: String): String? {
        return client.getToken(name, scope)
    }

    override fun getInstanceId(callback: (MSInstanceIdResult?, Exception?) -> Unit) {
        // Exactly one callback argument is non-null: the result carrying id and token on success,
        // or the exception on failure.
        client.instanceId
                .addOnSuccessListener(OnSuccessListener { callback(MSInstanceIdResult(it.id, it.token), null) })
                .addOnFailureListener(OnFailureListener { callback(null, it) })
    }

    override fun deleteToken(name: String, scope: String): Boolean {
        // Any exception is logged under the service name and turned into false, so callers only
        // see success or failure.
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
            return this@GMSInstanceIdClient.deleteToken(this, "FCM")
        }
        // Without an app id nothing is deleted and the result is false.
        return false
    }
}
