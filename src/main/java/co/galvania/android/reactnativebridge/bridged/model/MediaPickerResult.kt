/*
 * Describes a picked media item for the React Native side, built either as a title-only
 * placeholder or from a file path. Each shorter path overload fills in defaults and calls the
 * five-argument version. That version reads the image dimensions, takes the file name from the
 * last path segment and resolves the MIME type from the path as a Uri. It falls back to the
 * storage manager's media type when none is given.
 */
package co.galvania.android.reactnativebridge.bridged.model

import android.content.Context
import android.net.Uri
import co.galvania.android.core.media.SpencerMimeType
import co.galvania.android.core.storage.dataManager.StorageDataManager
import java.io.File
import kotlin.jvm.JvmStatic

data class MediaPickerResult(val fileName: String,
                             val filePath: String,
                             val mimeType: String?,
                             val mediaType: String,
                             val imageWidth: Int,
                             val imageHeight: Int,
                             val title: String?) {

    companion object {

        @JvmStatic
        fun createFromCustom(title: String?): MediaPickerResult {
            // A placeholder with empty strings and zero dimensions, so only the title carries
            // information.
            return MediaPickerResult("", "", null, "", 0, 0, title)
        }

        @JvmStatic
        fun createFromPath(context: Context, path: String): MediaPickerResult {
            return createFromPath(context, path, null, null)
        }

        @JvmStatic
        fun createFromPath(context: Context, path: String, title: String?): MediaPickerResult {
            return createFromPath(context, path, title, null)
        }

        @JvmStatic
        fun createFromPath(context: Context, path: String, title: String?, mediaType: String?): MediaPickerResult {
            return createFromPath(context, path, title, mediaType, false)
        }

        @JvmStatic
        fun createFromPath(context: Context, path: String, title: String? = null, mediaType: String? = null, external: Boolean = false): MediaPickerResult {
            // External paths are opened as a plain File, and any other path is first parsed as a
            // Uri.
            val imageWidthAndHeight = if (external) {
                StorageDataManager.getImageWidthAndHeight(File(path))
            } else {
                StorageDataManager.getImageWidthAndHeight(context, Uri.parse(path))
            }
            // For "a/b/photo.jpg" this gives "photo.jpg", while a path ending in "/" gives an
            // empty name because split keeps the trailing empty segment.
            val fileName = path.split("/").lastOrNull() ?: ""

            return MediaPickerResult(fileName,
                    path,
                    SpencerMimeType.resolveFromUri(context, Uri.parse(path)),
                    /* mediaType = */ mediaType
                            ?: StorageDataManager.getImageMediaType(path),
                    imageWidthAndHeight.first,
                    imageWidthAndHeight.second,
                    title)
        }
    }
}
