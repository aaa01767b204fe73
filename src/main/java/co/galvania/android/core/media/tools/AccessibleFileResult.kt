/*
 * Bundles a prepared upload file with its MIME type and preview bitmap.
 */
package co.galvania.android.core.media.tools

import android.graphics.Bitmap
import java.io.File

data class AccessibleFileResult(
        val file: File,
        val mimeType: String,
        val bitmap: Bitmap
)
