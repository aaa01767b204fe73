/*
 * Bridges the Google and Huawei task APIs: asGMS copies a Huawei task's outcome into a
 * TaskCompletionSource, and asHMS wraps a Google failure listener for Huawei tasks.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.TaskCompletionSource

/**
 * A Google task that completes as this Huawei task does.
 */
fun <T> com.huawei.hmf.tasks.Task<T>.asGMS(): com.google.android.gms.tasks.Task<T> {
    val source = TaskCompletionSource<T>()
    addOnSuccessListener { source.setResult(it) }
    addOnFailureListener { source.setException(it) }
    return source.task
}

fun com.google.android.gms.tasks.OnFailureListener.asHMS(): com.huawei.hmf.tasks.OnFailureListener =
    com.huawei.hmf.tasks.OnFailureListener { onFailure(it) }
