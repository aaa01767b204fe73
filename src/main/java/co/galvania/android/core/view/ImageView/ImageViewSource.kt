/*
 * Describes what an image view should show: a local ImageViewStyle, or an image or media URI with
 * an API call name, plus the visibility to use when empty. The secondary constructors fill the
 * remaining fields with null, and the companion builds tinted icons from a drawable resource.
 */
package co.galvania.android.core.view.ImageView

import android.view.View

import co.selrania.android.spencer.core.R

data class ImageViewSource(val imageViewStyle: ImageViewStyle?,
                           val imageUri: String? = null,
                           val apiCallName: String?,
                           val emptyVisibility: Int? = null,
                           val mediaUri: String? = null) {
    /**
     * Style only; here emptyVisibility defaults to GONE, unlike the primary constructor, which
     * defaults it to null.
     */
    constructor(imageViewStyle: ImageViewStyle?, emptyVisibility: Int? = View.GONE)
            : this(imageViewStyle, null, null, emptyVisibility)

    constructor(imageUri: String, apiCallName: String?, emptyVisibility: Int? = View.GONE)
            : this(null, imageUri, apiCallName, emptyVisibility)

    constructor(style: ImageViewStyle?, apiCallName: String?) : this(style, null, apiCallName)

    constructor(style: ImageViewStyle?, imageUri: String?, apiCallName: String?) : this(style, imageUri, apiCallName, null)

    constructor(style: ImageViewStyle?, imageUri: String?, apiCallName: String?, emptyVisibility: Int?) : this(style, imageUri, apiCallName, emptyVisibility, null)

    companion object {

        // Tints the resource with icons_focus_10; icon below uses the plain icons colour.
        fun focus(resourceId: Int): ImageViewSource {
            return ImageViewSource(
                ImageViewStyle(
                    resourceId,
                    R.color.icons_focus_10
                )
            )
        }

        fun icon(resourceId: Int): ImageViewSource {
            return ImageViewSource(
                ImageViewStyle(
                    resourceId,
                    R.color.icons
                )
            )
        }
    }
}
