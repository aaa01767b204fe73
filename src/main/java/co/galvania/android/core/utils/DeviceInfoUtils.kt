package co.galvania.android.core.utils

import android.os.Build

import java.util.UUID

/**
 * Facts about the device and the installed app, read by the HTTP headers, the browser choice and
 * the file opener.
 */
object DeviceInfoUtils {

    /**
     * Set by the Application at start.
     */
    var packageName: String? = null

    /**
     * Honeywell handhelds get any browser and local copies of files.
     */
    val runningOnHoneywell: Boolean
        get() = Build.MANUFACTURER.equals("Honeywell", ignoreCase = true)

    /**
     * The same id for this app on this device model, whatever the session: built from the package
     * name and the device's build facts, so it needs no storage and no permission.
     */
    fun getVendorId(): UUID =
        UUID.nameUUIDFromBytes("$packageName|${Build.MANUFACTURER}|${Build.BRAND}|${Build.MODEL}|${Build.DEVICE}|${Build.BOARD}".toByteArray())
}
