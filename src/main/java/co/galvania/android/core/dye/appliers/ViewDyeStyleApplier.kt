package co.galvania.android.core.dye.appliers

import android.view.View

import co.galvania.android.core.dye.style.DyeStyle

/**
 * Applies [DyeStyle] to a regular [View].
 *
 * Only the background color (and its alpha) is applied here.
 * */
class ViewDyeStyleApplier : IDyeStyleApplier<View> {

    override fun applyStyle(view: View, dyeStyle: DyeStyle) {
        dyeStyle.backgroundColor?.apply {
            rgb?.let { view.setBackgroundColor(it.asColorInt()) }
            // Alpha fades the whole view, not only its background, and is set even when rgb is
            // null.
            view.alpha = alpha
        }
    }
}
