/*
 * Copies the content behind a Uri into a temp file in the app cache so it can be uploaded, and
 * returns the file with its MIME type and a preview bitmap. Only types known to SpencerMimeType
 * are accepted. JPEGs are decoded, shrunk to fit 1920 px, turned upright by their EXIF orientation
 * and re-encoded into the temp file. Every other type is copied byte for byte, and the bitmap is
 * made from the copy. The Uri's descriptor is opened once for EXIF and again for the content.
 */
package co.galvania.android.core.media.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.extensions.toBitmap
import co.galvania.android.core.media.SpencerMimeType
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.math.roundToInt

object FileUploadPrep {

    @JvmStatic
    fun createFileForUpload(context: Context, uri: Uri): AccessibleFileResult? {
        val mimeType = SpencerMimeType.resolveFromUri(context, uri)
        // A type from resolveFromUri is always a table value, so this reverse lookup always finds
        // a key. For example, "jpeg" input resolves to IMAGE_JPEG and back to "jpg", so the temp
        // file ends in ".jpg".
        val extension = mimeType?.let(SpencerMimeType::resolveExtensionFromMimeType)

        return if (mimeType != null && extension != null) {
            // This is null when no descriptor opens, hence the ?: 0 below. Non-JPEG types skip
            // EXIF and use 0.
            val rotationDegrees = if (mimeType == SpencerMimeType.IMAGE_JPEG) context.contentResolver.openFileDescriptor(uri, "r", null)?.use { it.fileDescriptor.getDegreesFromExif() } else 0

            // The cache directory must exist before createTempFile writes into it.
            context.cacheDir?.apply { mkdirs() }
            val file = File.createTempFile("file-upload", ".$extension", context.cacheDir)

            context.contentResolver.openFileDescriptor(uri, "r", null)?.use { fileDescriptor ->
                val bitmap = if (mimeType == SpencerMimeType.IMAGE_JPEG) {
                    fileDescriptor
                            .fileDescriptor
                            .resizeAndRotateJpeg(file, destWidth = 1920, rotationDegrees = rotationDegrees ?: 0)?.apply { writeToFile(file) }
                } else {
                    FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                        FileOutputStream(file).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                    Uri.fromFile(file).toBitmap(context)
                }

                // A failed decode gives a null bitmap and so a null result, even though the temp
                // file already exists.
                bitmap?.let {
                    AccessibleFileResult(file, mimeType, it)
                }
            }
        } else {
            null
        }
    }

    // Keeps the image within a destWidth x destWidth square

    @JvmStatic
    private fun FileDescriptor.resizeAndRotateJpeg(file: File, destWidth: Int, rotationDegrees: Int): Bitmap? {
        return try {
            val source = BitmapFactory.decodeFileDescriptor(this)
            source?.let {
                it.resizeBitMap(maxSize = destWidth)
                        .rotate(rotationDegrees.toFloat())
            }
        } catch (exception: Exception) {
            // Any decode, scale or rotate failure is logged and reported as null.
            ServiceProvider.get(LoggingService::class.java).log(exception)
            null
        }
    }

    /**
     * Scales the image so its longer side equals maxSize, keeping the aspect ratio and without
     * filtering. For example, 4000x3000 with maxSize 1920 gives a ratio of 0.75 and a 1920x1440
     * result. A square image gets maxSize on both sides.
     */
    private fun Bitmap.resizeBitMap(maxSize: Int): Bitmap {
        val maxLength = maxOf(height, width)
        val minLength = minOf(height, width)

        if (maxLength <= maxSize) return this

        val ratio = minLength.toFloat() / maxLength

        val newHeight = if (maxLength == height) maxSize else (maxSize * ratio).roundToInt()
        val newWidth = if (maxLength == width) maxSize else (maxSize * ratio).roundToInt()

        return Bitmap.createScaledBitmap(this, newWidth, newHeight, false)
    }

    private fun Bitmap.rotate(rotationDegrees: Float) =
            if (rotationDegrees == 0f) this else Matrix()
                    .apply { postRotate(rotationDegrees) }
                    .let {
                        // The source is recycled after rotating, so the receiver must not be used
                        // afterwards. A 90 or 270 degree rotation swaps width and height.
                        val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, it, true)
                        recycle()
                        rotatedBitmap
                    }

    private fun Bitmap.writeToFile(file: File) =
            file.apply {
                BufferedOutputStream(FileOutputStream(this)).apply {
                    compress(Bitmap.CompressFormat.JPEG, 75, this)
                    flush()
                    close()
                }
            }

    /**
     * Only the three pure rotations map to degrees; mirrored orientations and a missing tag give
     * 0.
     */
    private fun FileDescriptor.getDegreesFromExif() =
            when (ExifInterface(this).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                else -> 0
            }

}
