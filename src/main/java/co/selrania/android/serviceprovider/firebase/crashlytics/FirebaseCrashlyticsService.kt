package co.selrania.android.serviceprovider.firebase.crashlytics

import android.content.Context
import android.util.Log
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

/**
 * Stand-in: the Firebase Crashlytics SDK is not served here, so this crash logger writes to
 * logcat instead of Crashlytics. Exceptions are only reported once start() was called, each with
 * the user id last set.
 */
class FirebaseCrashlyticsService(private val context: Context) : CrashLoggingService {

    companion object {
        private const val TAG = "Crashlytics"
    }

    private var started = false
    private var userId: String? = null

    fun start() {
        started = true
        Log.i(TAG, "Crash collection enabled for ${context.packageName}")
    }

    override fun logException(throwable: Throwable) {
        if (started) Log.e(TAG, "Non-fatal exception (user ${userId ?: "unknown"})", throwable)
    }

    override fun setUserId(userId: String) {
        this.userId = userId
    }
}
