package co.galvania.android.core.dye.color

import android.graphics.Color

import co.galvania.android.core.dye.common.graph.DyeNode

/**
 * Encodes a color from a Dye sheet into RGB + Alpha form.
 *
 * Colors can also be layered on top of one another using [UnresolvedDyeColor].
 * */
open class DyeColor(val rgb: RGB?, val alpha: Float, colorName: String) : DyeNode(colorName) {

    /**
     * Standard RGB type used to encode into Java int colors available in AOSP.
     * */
    data class RGB(val r: Int, val g: Int, val b: Int) {
        /**
         * The result is always fully opaque; the color's alpha is kept separately in [alpha].
         */
        fun asColorInt() = Color.rgb(r, g, b)
    }
}
