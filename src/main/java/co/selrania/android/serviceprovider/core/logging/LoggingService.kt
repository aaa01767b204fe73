package co.selrania.android.serviceprovider.core.logging

/**
 * Logs messages and errors. In the two-argument forms obj is the source (its class names the log)
 * and state is what is logged; logLevel takes the android.util.Log levels (Log.VERBOSE...).
 */
interface LoggingService {

    fun log(obj: Any?)

    fun log(obj: Any?, state: Any?)

    fun log(logLevel: Int, message: Any?)

    fun log(logLevel: Int, obj: Any?, state: Any?)
}
