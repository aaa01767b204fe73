/*
 * Applies a DyeStyle to a TextView, setting font, size, all-caps and text color only for the
 * fields that are non-null, so null fields leave the view's current values in place.
 */
package co.galvania.android.core.dye.appliers

import android.util.TypedValue
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils
import co.galvania.android.core.dye.style.DyeStyle

/**
 * Applies [DyeStyle] to a [TextView].
 *
 * Provides features:
 *  - Font
 *  - Font size
 *  - Upper case text
 *  - Color
 * */
class TextViewDyeStyleApplier : IDyeStyleApplier<TextView> {

    override fun applyStyle(textview: TextView, dyeStyle: DyeStyle) {
        dyeStyle.fontName?.apply {
            textview.typeface = TypefaceUtils.load(textview.context, this)
        }

        dyeStyle.fontSize?.apply {
            // The pixel unit keeps setTextSize from scaling the dp2px result a second time.
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(textview.context, this).toFloat())
        }

        dyeStyle.textUpperCase?.apply {
            textview.isAllCaps = this
        }

        dyeStyle.primaryColor?.apply {
            // Only the RGB part is used here, and the primary color's alpha is ignored.
            rgb?.let { textview.setTextColor(it.asColorInt()) }
        }
    }

}
