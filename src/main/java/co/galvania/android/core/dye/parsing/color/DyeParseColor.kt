/*
 * Holds one named color as read from JSON and converts it into a DyeColor. Its parent name comes
 * from the body's inherits field, and its RGB block may be absent.
 */
package co.galvania.android.core.dye.parsing.color

import co.galvania.android.core.dye.color.DyeColor
import co.galvania.android.core.dye.parsing.DyeParseable

data class DyeParseColor(
    val name: String,
    val value: Value
) : DyeParseable {
    override val dyeName: String
        get() = name

    override val parentDyeName: String?
        get() = value.inherits

    fun toDyeColor(): DyeColor {
        // A missing RGB block becomes a null rgb in the DyeColor, while alpha and name are copied
        // in every case.
        val rgb = value.rgb.let {
            if (it != null) {
                DyeColor.RGB(
                    it.r,
                    it.g,
                    it.b
                )
            } else {
                null
            }
        }

        return DyeColor(
            rgb,
            value.alpha,
            name
        )
    }

    /**
     * This color body is also the type of each color field in DyeParseStyle.
     */
    data class Value(
        val rgb: RGB?,
        val inherits: String?,
        val alpha: Float
    ) {
        data class RGB(
            val r: Int,
            val g: Int,
            val b: Int
        )
    }
}
