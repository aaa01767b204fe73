/*
 * Pairs the instance id with its token, as passed to getInstanceId callbacks.
 */
package co.selrania.android.mobileservices.pushes.instanceid

data class MSInstanceIdResult(val id: String, val token: String)
