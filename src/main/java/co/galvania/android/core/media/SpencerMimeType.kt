/*
 * Maps a fixed set of file extensions to MIME type strings and back, resolves the MIME type of a
 * Uri, and picks an icon drawable plus an uppercase subtype label for a MIME type. resolveFromUri
 * gets an extension from the platform MimeTypeMap, then looks it up in the private table, so only
 * extensions listed there produce a type. The icon choice and isMicrosoftType compare against the
 * same constants.
 */
package co.galvania.android.core.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import co.selrania.android.spencer.core.R
import java.io.File

object SpencerMimeType {

    /**
     * Several extensions share one MIME type, and reverse lookup returns the first key listed, so
     * "jpg" and "ppt" come back before their alternatives. "docx", "xlsx" and "pptx"
     * resolve to the OPEN_* types, not the older MS types.
     */
    private val extensions by lazy { mapOf(
            "png" to IMAGE_PNG,
            "jpg" to IMAGE_JPEG,
            "jpeg" to IMAGE_JPEG,
            "doc" to MS_WORD,
            "docx" to OPEN_DOCUMENT,
            "xls" to MS_EXCEL,
            "xlsx" to OPEN_SPREADSHEET,
            "pdf" to PDF,
            "ppt" to MS_POWERPOINT,
            "pptx" to OPEN_PRESENTATION,
            "pps" to MS_POWERPOINT,
            "gif" to IMAGE_GIF,
            "txt" to TXT,
            "csv" to CSV
    ) }

    /**
     * The label is the text after the first slash, upper-cased: "image/png" gives ("PNG",
     * ico_image), and a string with no slash gives an empty label. The GIF test must come before
     * the image prefix test, or GIFs would get the generic image icon.
     */
    fun parseMimeType(mimeType: String): Pair<String, Int> {
        val type = mimeType.split("/").getOrNull(1)?.toUpperCase() ?: ""

        val mimeTypeImage = when {
            mimeType == IMAGE_GIF -> R.drawable.ico_gif
            mimeType.startsWith(IMAGE) -> R.drawable.ico_image
            mimeType.startsWith(VIDEO) -> R.drawable.ico_movie
            mimeType == PDF -> R.drawable.ico_pdf
            mimeType == MS_WORD || mimeType == OPEN_DOCUMENT -> R.drawable.ico_ms_word
            mimeType == MS_EXCEL || mimeType == OPEN_SPREADSHEET -> R.drawable.ico_ms_excel
            mimeType == MS_POWERPOINT || mimeType == OPEN_PRESENTATION -> R.drawable.ico_ms_powerpoint
            else -> R.drawable.ico_document
        }

        return Pair(type, mimeTypeImage)
    }

    /**
     * Keys are lowercase and the lookup is case-sensitive, so "JPG" returns null.
     */
    fun resolveFromExtension(extension: String) = extensions[extension]

    /**
     * Any type missing from the table, such as "video/mp4", gives null.
     */
    fun resolveExtensionFromMimeType(mimeType: String) = extensions.entries.firstOrNull { it.value == mimeType }?.key

    fun resolveFromUri(context: Context, uri: Uri): String? {

        // Content Uris take the extension from the type the resolver reports. Any other scheme
        // reads it from the path text, which must be non-null.
        val extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path!!)).toString())
        }

        // The extension goes back through the local table, so an extension the table lacks, such
        // as "mp4", yields null.
        return extension?.let { resolveFromExtension(extension) }

    }

    /**
     * Covers both the binary Office types and their OpenXML counterparts; null or any other string
     * is false.
     */
    fun isMicrosoftType(mimeType: String?) = when (mimeType) {
        OPEN_DOCUMENT, MS_WORD, OPEN_SPREADSHEET, MS_EXCEL, OPEN_PRESENTATION, MS_POWERPOINT -> true
        else -> false
    }

    const val PDF = "application/pdf"
    private const val APPLICATION = "application"
    const val IMAGE = "image"
    private const val VIDEO = "video"
    private const val TEXT = "text"

    const val IMAGE_GIF = "image/gif"
    const val IMAGE_JPEG = "image/jpeg"
    const val IMAGE_PNG = "image/png"

    const val CSV = "text/csv"
    const val TXT = "text/plain"
    const val MS_WORD = "application/msword"
    const val MS_EXCEL = "application/vnd.ms-excel"
    const val MS_POWERPOINT = "application/vnd.ms-powerpoint"
    const val OPEN_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    const val OPEN_SPREADSHEET = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    const val OPEN_PRESENTATION = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
}
