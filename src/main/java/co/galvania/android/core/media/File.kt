/*
 * Holds one file's metadata: name, extension, MIME type, byte size and signed URL.
 */
package co.galvania.android.core.media

data class File (
    val id: String,
    val name: String,
    val extension: String,
    val mime_type: String,
    val file_size: Long,
    val signed_url: String,
    val retainUntil: String?
)
