package co.galvania.android.core.utils

import com.obravia.android.spencer.core.bus.GlobalBus

/**
 * Unregisters the target without throwing; any exception is passed
 * to the optional error handler instead.
 */
fun GlobalBus.safeUnregister(target: Any, errorHandler: ((Throwable) -> Unit)? = null) {
    // With no handler, the exception is dropped silently. Throwables that are not Exceptions still
    // propagate.
    try {
        unregister(target)
    } catch (e: Exception) {
        errorHandler?.invoke(e)
    }
}
