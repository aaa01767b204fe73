package co.galvania.android.core.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns

import java.io.InputStream

/**
 * The route of this uri as RouteManager matches it, host and path without slashes around it:
 * "spencer://module_absences/overview" and "module_absences/overview" both give
 * "module_absences/overview".
 */
fun Uri.getFormattedRoute(): String =
    listOfNotNull(host, path?.trim('/')).filter { it.isNotEmpty() }.joinToString("/")

/**
 * The file's display name as its provider gives it, else the last path segment.
 */
fun Uri.getFileName(context: Context): String? {
    if (scheme == "content") {
        context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)?.let { return it }
            }
        }
    }
    return lastPathSegment
}

fun Uri.toInputStream(context: Context): InputStream? = context.contentResolver.openInputStream(this)

/**
 * The image behind this uri, or null when it cannot be read or decoded.
 */
fun Uri.toBitmap(context: Context): Bitmap? =
    try {
        toInputStream(context)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
