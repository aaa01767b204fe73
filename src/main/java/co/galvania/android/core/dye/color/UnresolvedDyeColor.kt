package co.galvania.android.core.dye.color

import co.galvania.android.core.dye.parsing.color.DyeParseColor

/**
 * Encodes an unresolved color from a Dye sheet.
 *
 * Includes the same encoding methods as a base color, but also includes the name of its parent color.
 * */
class UnresolvedDyeColor(
        rgb: RGB?, alpha: Float, colorName: String, val parentName: String?
) : DyeColor(rgb, alpha, colorName) {
    /**
     * [parentName] comes from the parsed `inherits` value; null means the color has no parent.
     */
    companion object {

        /**
         * Creates a color from its [DyeParseColor] equivalent.
         * */
        fun fromDyeParseColor(name: String, colorValue: DyeParseColor.Value) : UnresolvedDyeColor =
            UnresolvedDyeColor(
                    colorValue.rgb?.run {
                        // A missing rgb stays null here rather than turning into a default color.
                        RGB(r, g, b)
                    },
                    colorValue.alpha,
                    name,
                    colorValue.inherits
            )
    }
}
