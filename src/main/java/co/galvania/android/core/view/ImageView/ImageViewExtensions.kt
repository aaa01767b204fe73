package co.galvania.android.core.view.ImageView

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.core.widget.ImageViewCompat

import co.selrania.android.kotlin.getSupportColor

/**
 * A null style hides the view using emptyVisibility, falling back to GONE when that is null.
 */
fun ImageView.applyStyle(style: ImageViewStyle?,
                         emptyVisibility: Int? = View.GONE) {
    // If there is no style, hide view
    if (style == null) {
        visibility = emptyVisibility ?: (View.GONE)
        return
    } else {
        visibility = View.VISIBLE
    }

    // Apply the image to the ImageView
    style.imageResourceId?.let {
        // A null image keeps whatever image the view already shows.
        setImageResource(it)
    }

    // Determine if the color in the style should be the icon tint or a full colour image
    if (style.colorResourceId != null) {
        // On API 24 and lower the framework tint list is cleared, then the colour goes through
        // ImageViewCompat and a colour filter.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            setImageTintList(null)
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(getSupportColor(context, style.colorResourceId!!)))
            setColorFilter(getSupportColor(context, style.colorResourceId!!))
        } else {
            imageTintList = ColorStateList.valueOf(getSupportColor(context, style.colorResourceId!!))
        }
    } else {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            // Clears the filter set above, so a reused view loses the old tint.
            clearColorFilter()
        }
        imageTintList = null
    }

    // Load the background image into the view
    style.backgroundColorResourceId?.let {
        setBackgroundColor(getSupportColor(context, it))
    }
    style.backgroundDrawableResourceId?.let {
        // Applied after the colour, so a drawable replaces it when both are set.
        setBackgroundResource(it)
    }

    alpha = style.alpha
}
