package co.selrania.android.mobileservices.core.compatibility

/**
 * Callbacks for the outcome of a Google or Huawei services task: onSuccess with its result, or
 * onFailure with its exception.
 */
open class MSSimpleTask<T>(
    private val success: ((T?) -> Unit)? = null,
    private val failure: ((Exception) -> Unit)? = null
) {

    open fun onSuccess(result: T?) {
        success?.invoke(result)
    }

    open fun onFailure(exception: Exception) {
        failure?.invoke(exception)
    }

    companion object {

        @JvmStatic
        fun <T> asMS(task: com.google.android.gms.tasks.Task<T>, callback: MSSimpleTask<T>) {
            task.addOnSuccessListener { callback.onSuccess(it) }
                .addOnFailureListener { callback.onFailure(it) }
        }

        @JvmStatic
        fun <T> asMS(task: com.huawei.hmf.tasks.Task<T>, callback: MSSimpleTask<T>) {
            task.addOnSuccessListener { callback.onSuccess(it) }
                .addOnFailureListener { callback.onFailure(it) }
        }
    }
}
