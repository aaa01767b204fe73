/*
 * Provides helpers that read an image's pixel size and sort a file or content URI into an "image"
 * or "document" category, and fetches storage media and file records through
 * StorageDataManagerNetwork. The companion helpers keep no state; the size helpers decode the
 * whole bitmap and fall back to (0, 0) when nothing can be decoded. Each id-based fetch builds a
 * URL from the configured base URL and delegates to its URL overload. That overload wraps the
 * request with addApiLogic, reports the item to onSuccess or the error to onFailure, and
 * subscribes at once without keeping the subscription.
 */
package co.galvania.android.core.storage.dataManager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import co.galvania.android.core.api.ApiUtils.addApiLogic
import co.galvania.android.core.media.File
import co.galvania.android.core.media.Media
import co.galvania.android.core.media.SpencerMimeType
import com.obravia.android.spencer.core.config.SpencerConfig
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class StorageDataManager(
        private val storageDataManagerNetwork: StorageDataManagerNetwork,
        private val spencerConfig: SpencerConfig?){

    companion object {
        private const val MEDIA_TYPE_IMAGE = "image"
        private const val MEDIA_TYPE_DOCUMENT = "document"

        fun getImageWidthAndHeight(context: Context, path: Uri): Pair<Int, Int> {
            // A null descriptor yields (0, 0). Otherwise the descriptor is closed after decoding,
            // and a bitmap that cannot be decoded also yields (0, 0).
            return context.contentResolver.openFileDescriptor(path, "r")?.let {
                val fileDescriptor = it.fileDescriptor
                val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                it.close()
                return if (image != null) Pair(image.width, image.height) else Pair(0, 0)
            } ?: Pair(0, 0)
        }

        fun getImageWidthAndHeight(file: java.io.File): Pair<Int, Int> {
            // If decodeFile returns null, the bitmap overload returns null and the elvis turns
            // that into (0, 0).
            return getImageWidthAndHeight(BitmapFactory.decodeFile(file.path)) ?: return Pair(0,0)
        }

        /**
         * Returns null only when the bitmap is null.
         */
        fun getImageWidthAndHeight(bitmap: Bitmap?): Pair<Int, Int>? {
            return bitmap?.run {
                return Pair(bitmap.width, bitmap.height)
            }
        }

        fun getImageMediaType(file: String): String {
            val mediaTypeString = MEDIA_TYPE_IMAGE
            // The extension is the text after the last dot, so "photo.jpg" gives "jpg". A name
            // with no dot passes the whole name. Only the part of the resolved type before the
            // slash is checked, so "image/png" gives "image".
            SpencerMimeType.resolveFromExtension(file.split(".").last())?.run {
                split("/").first().run {
                    return if (contains(mediaTypeString)) mediaTypeString else MEDIA_TYPE_DOCUMENT
                }
            }
            // An extension that does not resolve counts as a document.
            return MEDIA_TYPE_DOCUMENT
        }

        /**
         * Returns null when there is no context or resolver, or when no extension maps to the
         * URI's content type. Unlike the String overload, this one checks the whole resolved type
         * with contains.
         */
        fun getImageMediaType(filePath: Uri, context: Context?): String? {
            val mediaTypeString = MEDIA_TYPE_IMAGE
            context?.let {
                it.contentResolver?.let { cr ->
                    MimeTypeMap.getSingleton()?.run {
                        // The resolver's MIME type is turned into an extension, and that extension
                        // is resolved again through SpencerMimeType.
                        val typeByExtension = this.getExtensionFromMimeType(cr.getType(filePath))
                        typeByExtension?.let { ex ->
                            val type = SpencerMimeType.resolveFromExtension(ex)
                            return if (type != null && type.contains(mediaTypeString))
                                mediaTypeString
                            else
                                MEDIA_TYPE_DOCUMENT
                        }
                    }
                }
            }
            return null
        }

        fun getImageMediaType(filePath: String, context: Context?): String? {
            return Uri.parse(filePath)?.let {
                getImageMediaType(it, context)
            }
        }
    }

    /** the call to receive the information of a media item
     *
     * @mediaId is the identifier of the media
     */
    fun storageMedia(mediaId: Int, onSuccess: (media: Media) -> Unit, onFailure: (error: Throwable) -> Unit) {
        // For example, id 42 gives the base URL followed by "api/storage/media/42".
        storageMedia("${spencerConfig?.api?.baseUrl}api/storage/media/$mediaId", onSuccess, onFailure)
    }

    /** the call to receive the information of a media item
     */
    fun storageMedia(url: String, onSuccess: (media: Media) -> Unit, onFailure: (error: Throwable) -> Unit) {
        // The tag matches StorageDataManagerNetwork.NAME_GET_STORAGE_MEDIA.
        addApiLogic(storageDataManagerNetwork.getStorageMedia(url), "get_storage_media")
                .map {
                    // map turns the stream into Unit, so its type matches the empty fallback.
                    onSuccess(it)
                }.onErrorResumeNext(
                        Function<Throwable, ObservableSource<out Unit>> {
                            // This catches network errors and any exception thrown by onSuccess
                            // inside map. Completing with an empty stream keeps the error from
                            // reaching subscribe(), which has no error handler.
                            onFailure(it)
                            Observable.empty()
                        }
                ).subscribe()
    }

    /** the call to receive the information of a file item
     *
     * @fileId is the identifier of the file
     */
    fun storageFile(fileId: Int, onSuccess: (media: File) -> Unit, onFailure: (error: Throwable) -> Unit) {
        // The URL is built the same way as storageMedia, with the "api/storage/file/" path.
        storageFile("${spencerConfig?.api?.baseUrl}api/storage/file/$fileId", onSuccess, onFailure)
    }

    /** the call to receive the information of a file item
     */
    fun storageFile(url: String, onSuccess: (media: File) -> Unit, onFailure: (error: Throwable) -> Unit) {
        // This follows the same callback and error flow as storageMedia(url), tagged
        // "get_storage_file".
        addApiLogic(storageDataManagerNetwork.getStorageFile(url), "get_storage_file")
                .map {
                    onSuccess(it)
                }.onErrorResumeNext(
                        Function<Throwable, ObservableSource<out Unit>> {
                            onFailure(it)
                            Observable.empty()
                        }
                ).subscribe()
    }

}
