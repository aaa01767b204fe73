/*
 * Holds one media item's metadata; only aspect_ratio and retainUntil may be null.
 */
package co.galvania.android.core.media

data class Media (
    val id: String,
    val name: String,
    val mime_type: String,
    val file_size: Long,
    val signed_url: String,
    val aspect_ratio: Double?,
    val retainUntil: String?
)
