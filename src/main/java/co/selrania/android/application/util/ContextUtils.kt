package co.selrania.android.application.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Null when the package manager does not know this app's package.
 */
fun Context.getPackageInfo(): PackageInfo? = try {
    packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * The colour resolved with this context's theme.
 */
fun Context.getSupportColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

@JvmName("getSupportColorOf")
fun getSupportColor(context: Context, @ColorRes res: Int): Int = context.getSupportColor(res)

fun getSupportDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

/**
 * Unregisters receiver; a receiver that is not registered is ignored.
 */
fun Context.safeUnRegisterReceiver(receiver: BroadcastReceiver) {
    try {
        unregisterReceiver(receiver)
    } catch (e: IllegalArgumentException) {
        // not registered
    }
}
