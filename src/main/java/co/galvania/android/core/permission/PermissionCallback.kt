/*
 * Three no-argument hooks report the outcome of a permission request.
 */
package co.galvania.android.core.permission

open interface PermissionCallback {
    fun isGranted()

    fun isCanceled()

    fun isDenied()
}
