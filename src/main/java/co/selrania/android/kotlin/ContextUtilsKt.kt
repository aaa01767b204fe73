/*
 * Context and Resources extensions for reading package info, colours, bitmaps, strings, drawables
 * and theme attributes, and for checking connectivity. The SDK-dependent helpers call the newer
 * Context method when the device level allows it and fall back to the Resources method otherwise.
 * The name-based lookups resolve identifiers with getIdentifier in this context's own package and
 * turn Resources.ID_NULL into null instead of failing. Every member is marked deprecated, with a
 * replacement named in its annotation.
 */
package co.selrania.android.kotlin

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("packageInfo", imports = ["co.selrania.android.application.util.packageInfo"])
)
/**
 * Flag 0 asks for no optional fields; a NameNotFoundException becomes null, as does a null
 * packageManager.
 */
val Context.packageInfo : PackageInfo?
get() {
    return try {
        packageManager?.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getSupportColor(colorRes)", "co.selrania.android.application.util.getSupportColor")
)
/**
 * Context.getColor exists from API 23 (M); below that the Resources.getColor overload without a
 * theme is used.
 */
fun Context.getSupportColor(colorRes: Int) = if (Build.VERSION.SDK_INT >=
        Build.VERSION_CODES.M) {
    getColor(colorRes)
} else {
    resources.getColor(colorRes)
}


@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("hasNetworkConnection", imports = ["co.selrania.android.application.util.hasNetworkConnection"])
)
fun Context.hasNetworkConnection(): Boolean {
    val cm: ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Only the currently active network is checked.
    val activeNetwork = cm.activeNetworkInfo

    // No active network gives false, and so does one that exists but is not yet connected.
    return activeNetwork != null && activeNetwork.isConnected
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getBitmap(bitmapRes)", "co.selrania.android.application.util.getBitmap")
)
fun Resources.getBitmap(bitmapRes: Int): Bitmap {
    return BitmapFactory.decodeResource(this, bitmapRes)
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getString(stringName)", "co.selrania.android.application.util.stringName")
)
fun Context.getString(stringName: String): String? {
    // Looks the name up among string resources of this package; an unknown name gives ID_NULL and
    // so null rather than a thrown exception.
    val resourceId = resources.getIdentifier(stringName, "string", packageName)
    return if (resourceId == Resources.ID_NULL) {
        null
    } else {
        resources.getString(resourceId)
    }
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getSupportDrawable(drawableRes)", "co.selrania.android.application.util.drawableRes")
)
fun Context.getSupportDrawable(drawableRes: Int): Drawable? {
    // Context.getDrawable exists from API 21 (LOLLIPOP); earlier levels use Resources.getDrawable
    // without a theme.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getDrawable(drawableRes)
    } else {
        resources.getDrawable(drawableRes)
    }
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getDrawable(stringName)", "co.selrania.android.application.util.getDrawable")
)
fun Context.getDrawable(stringName: String): Drawable? {
    // Unknown names yield null here; otherwise the drawable is loaded through
    // Resources.getDrawable on every SDK level, never the Context overload.
    val id = getDrawableResourceId(stringName)
    return id?.let {
        resources.getDrawable(it)
    }
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getDrawableResourceId(stringName)", "co.selrania.android.application.util.getDrawableResourceId")
)
fun Context.getDrawableResourceId(stringName: String): Int? {
    // Same lookup as the string variant but in the drawable type, returning the id itself or null
    // for ID_NULL.
    val resourceId = resources.getIdentifier(stringName, "drawable", packageName)
    return if (resourceId == Resources.ID_NULL) {
        null
    } else {
        resourceId
    }
}

@Deprecated(
        message = "Please use the November Five Application Library",
        replaceWith = ReplaceWith("getAttributeResId(res)", "co.selrania.android.application.util.getAttributeResId")
)
fun Context.getAttributeResId(res: Int): Int {
    val out = TypedValue()
    // Passing true resolves references through to the final resource; the Boolean result is not
    // checked, and a fresh TypedValue starts with resourceId 0.
    theme.resolveAttribute(res, out, true)
    return out.resourceId
}
