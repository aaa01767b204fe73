package co.selrania.android.serviceprovider.core.logging

import android.util.Log

/**
 * Writes to logcat. Throwables are logged as errors with their stack trace, anything else at the
 * given level (debug when none is given). Nothing is written while enabled is false.
 */
class DefaultLoggingService(private val enabled: Boolean) : LoggingService {

    companion object {
        private const val TAG = "LoggingService"
    }

    override fun log(obj: Any?) = write(Log.DEBUG, TAG, obj)

    override fun log(obj: Any?, state: Any?) = write(Log.DEBUG, tagOf(obj), state)

    override fun log(logLevel: Int, message: Any?) = write(logLevel, TAG, message)

    override fun log(logLevel: Int, obj: Any?, state: Any?) = write(logLevel, tagOf(obj), state)

    private fun tagOf(obj: Any?): String =
        obj?.javaClass?.let { it.simpleName.ifEmpty { it.name.substringAfterLast('.') } } ?: TAG

    private fun write(level: Int, tag: String, message: Any?) {
        if (!enabled) return
        if (message is Throwable) {
            Log.e(tag, message.message ?: message.javaClass.name, message)
        } else {
            Log.println(level, tag, message.toString())
        }
    }
}
