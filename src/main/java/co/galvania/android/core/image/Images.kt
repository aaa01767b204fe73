/*
 * Lists images, each with a url, an optional caption and a priority that defaults to zero.
 */
package co.galvania.android.core.image

data class Images(val images: List<Image>) {
    data class Image @JvmOverloads constructor(
        val url: String,
        val caption: String? = null,
        val priority: Int = 0
    )
}
