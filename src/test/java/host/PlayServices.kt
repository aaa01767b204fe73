package host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcel
import android.util.Base64
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.IGmsCallbacks
import com.google.android.gms.common.internal.IGmsServiceBroker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.security.MessageDigest

/**
 * Stand-in of the phone's Google Play services app (a device part, not a library): the package
 * `com.google.android.gms` with the registration service that the Firebase client binds to. It
 * answers the client's requests as the Play services app does: a push token for each (app,
 * installation id, sender, scope), the same again for the same install, forgotten on a delete; and
 * it acknowledges delivered messages; its dynamic-links service looks links up. [deliver] hands a
 * push message to the app as its broadcast.
 * Installed when the device is first looked at (the availability check at the app's start).
 */
object PlayServices {
    const val PACKAGE = "com.google.android.gms"
    private const val REGISTER = "com.google.android.c2dm.intent.REGISTER"
    private const val SEND = "com.google.android.c2dm.permission.SEND"
    private const val DYNAMIC_LINKS = "com.google.firebase.dynamiclinks.service.START"
    private const val DYNAMIC_LINKS_SERVICE = "com.google.firebase.dynamiclinks.internal.IDynamicLinksService"

    /** Tokens issued, by "app|installation|sender|scope". */
    val tokens = mutableMapOf<String, String>()
    private var installed = false
    private var renewals = 0

    fun install(context: Context) {
        if (installed) return
        installed = true
        val app = context.applicationContext
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
            signatures = arrayOf(Signature("01"))
            requestedPermissions = arrayOf(SEND)
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE; enabled = true }
        })
        val service = ComponentName(PACKAGE, "$PACKAGE.gcm.RegistrationService")
        pm.addOrUpdateService(ServiceInfo().apply { packageName = PACKAGE; name = service.className })
        pm.addIntentFilterForService(service, IntentFilter(REGISTER))
        val messenger = Messenger(Handler(Looper.getMainLooper()) { answer(it); true })
        shadowOf(app as android.app.Application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(REGISTER).setPackage(PACKAGE), service, messenger.binder)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(DYNAMIC_LINKS).setPackage(PACKAGE),
            ComponentName(PACKAGE, "$PACKAGE.dynamiclinks.DynamicLinksService"), dynamicLinksBroker)
    }

    /** The service broker a client binds to: it hands out the dynamic-links service. */
    private val dynamicLinksBroker = object : IGmsServiceBroker.Stub() {
        override fun getService(callbacks: IGmsCallbacks, request: GetServiceRequest) =
            callbacks.onPostInitComplete(ConnectionResult.SUCCESS, dynamicLinks, null)
    }

    /**
     * The dynamic-links service: a lookup (call 1: the callbacks, the link) is answered on the
     * callbacks (call 1) with a status and the link's data. No link opened here is a dynamic link
     * (no click on a dynamic link hands its data over), so the answer is success without data.
     */
    private val dynamicLinks = object : Binder() {
        init { attachInterface(null, DYNAMIC_LINKS_SERVICE) }

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != 1) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DYNAMIC_LINKS_SERVICE)
            val callbacks = data.readStrongBinder()
            val answer = Parcel.obtain()
            answer.writeInterfaceToken("com.google.firebase.dynamiclinks.internal.IDynamicLinksCallbacks")
            answer.writeInt(1)
            Status.RESULT_SUCCESS.writeToParcel(answer, 0)
            answer.writeInt(0)
            callbacks.transact(1, answer, null, IBinder.FLAG_ONEWAY)
            answer.recycle()
            reply?.writeNoException()
            return true
        }
    }

    /** One request of the client: `what`, id in arg1, `{oneWay, pkg, data}`, the reply to replyTo. */
    private fun answer(request: Message) {
        val envelope = request.data
        val reply = Bundle()
        if (envelope.getBoolean("oneWay")) reply.putBoolean("ack", true)
        else {
            val data = envelope.getBundle("data") ?: Bundle()
            val key = listOf(envelope.getString("pkg"), data.getString("appid"), data.getString("sender"), data.getString("scope")).joinToString("|")
            val result = Bundle()
            if (data.getString("delete") == "1") {
                tokens.remove(key)
                result.putString("unregistered", envelope.getString("pkg"))
            } else {
                val token = tokens.getOrPut(key) {
                    data.getString("appid") + ":APA91b" + Base64.encodeToString(
                        MessageDigest.getInstance("SHA-256").digest("$key#$renewals".toByteArray()), Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING)
                }
                result.putString("registration_id", token)
            }
            reply.putBundle("data", result)
        }
        request.replyTo.send(Message.obtain().apply { arg1 = request.arg1; data = reply })
    }

    /**
     * Play services renews the app's tokens: those issued are void, the next request gets a new one,
     * and it tells the app's client to sync (the instance id service's SYNC command).
     */
    fun renewTokens(context: Context) {
        tokens.clear()
        renewals++
        deliver(context, mapOf("CMD" to "SYNC"), "google.com/iid")
    }

    /**
     * A push message for the app, as Play services hands it over: the RECEIVE broadcast (in the
     * foreground, as for a high-priority message) to the app's receiver, with the data as extras.
     */
    fun deliver(context: Context, data: Map<String, String>, from: String) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
            .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            .putExtra("from", from)
            .putExtra("google.message_id", "0:${System.nanoTime()}%${context.packageName}")
            .putExtra("google.sent_time", System.currentTimeMillis())
        data.forEach { (k, v) -> intent.putExtra(k, v) }
        context.sendBroadcast(intent)
    }
}

/** The availability check as the library makes it, against the device's Play services package. */
@Implements(GoogleApiAvailability::class)
class PlayServicesAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int {
        PlayServices.install(context)
        val info = try {
            context.packageManager.getPackageInfo(PlayServices.PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return ConnectionResult.SERVICE_MISSING
        }
        return when {
            info.versionCode < minApkVersion -> ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
            info.applicationInfo?.enabled == false -> ConnectionResult.SERVICE_DISABLED
            else -> ConnectionResult.SUCCESS
        }
    }

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int =
        isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
}
