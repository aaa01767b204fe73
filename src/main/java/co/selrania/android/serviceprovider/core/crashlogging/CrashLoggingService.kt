package co.selrania.android.serviceprovider.core.crashlogging

/**
 * Reports handled exceptions to a crash reporter, tagged with the current user.
 */
interface CrashLoggingService {

    fun logException(throwable: Throwable)

    fun setUserId(userId: String)
}
