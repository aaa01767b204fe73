/*
 * Mutable ImageView style: image, tint colour, background colour or drawable, and alpha.
 */
package co.galvania.android.core.view.ImageView

data class ImageViewStyle(
    var imageResourceId: Int?,
    var colorResourceId: Int? = null,
    var backgroundColorResourceId: Int? = null,
    var backgroundDrawableResourceId: Int? = null,
    var alpha: Float = 1f
)
