package co.galvania.android.core.extensions

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The result of a callback-style call: one of the two is called once.
 */
interface Callback<T> {
    fun onComplete(result: T)
    fun onException(exception: Throwable?)
}

/**
 * Suspends until [block] hands its [Callback] a result or an exception. Later calls of the same
 * callback, or calls after cancellation, are ignored.
 */
suspend fun <T> awaitCallback(block: (Callback<T>) -> Unit): T = suspendCancellableCoroutine { continuation ->
    block(object : Callback<T> {
        override fun onComplete(result: T) {
            if (continuation.isActive) continuation.resume(result)
        }

        override fun onException(exception: Throwable?) {
            if (continuation.isActive) continuation.resumeWithException(exception ?: IllegalStateException("Callback failed without an exception"))
        }
    })
}
