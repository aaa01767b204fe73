/*
 * Holds one named style as read from JSON, with an optional parent style, and converts it into a
 * DyeStyleNode. The name and parent come from the constructor. The optional fields have private
 * setters, so only Gson fills them, by reflection under the hyphenated JSON keys. Any key that is
 * missing leaves its field null, and toDyeStyle passes that null on to the node.
 */
package co.galvania.android.core.dye.parsing.style

import co.galvania.android.core.dye.color.UnresolvedDyeColor
import co.galvania.android.core.dye.parsing.DyeParseable
import co.galvania.android.core.dye.parsing.color.DyeParseColor
import co.galvania.android.core.dye.style.DyeStyleNode
import com.google.gson.annotations.SerializedName

data class DyeParseStyle(
    val name: String,
    val inherits: String?
) : DyeParseable {

    /**
     * Each color entry has the same shape as a DyeParseColor body, so it can carry RGB, alpha and
     * a parent color name.
     */
    @SerializedName("tint-color")
    var tintColor: DyeParseColor.Value? = null
        private set

    @SerializedName("primary-color")
    var primaryColor: DyeParseColor.Value? = null
        private set

    @SerializedName("secondary-color")
    var secondaryColor: DyeParseColor.Value? = null
        private set

    @SerializedName("background-color")
    var backgroundColor: DyeParseColor.Value? = null
        private set

    @SerializedName("font-name")
    var fontName: String? = null
        private set

    /**
     * A nullable Int lets a missing size stay null instead of being read as zero.
     */
    @SerializedName("font-size")
    var fontSize: Int? = null
        private set

    @SerializedName("text-uppercase")
    var textUpperCase: Boolean? = null
        private set

    override val dyeName: String
        get() = name

    override val parentDyeName: String?
        get() = inherits

    fun toDyeStyle(): DyeStyleNode {
        // Present colors are wrapped as UnresolvedDyeColor values, and absent colors, font
        // settings and the uppercase flag go through as null.
        return DyeStyleNode(
            name = name,
            backgroundColor = backgroundColor?.let { UnresolvedDyeColor.fromDyeParseColor("", it) },
            tintColor = tintColor?.let { UnresolvedDyeColor.fromDyeParseColor("", it) },
            primaryColor = primaryColor?.let { UnresolvedDyeColor.fromDyeParseColor("", it) },
            secondaryColor = secondaryColor?.let { UnresolvedDyeColor.fromDyeParseColor("", it) },
            fontSize = fontSize,
            fontName = fontName,
            textUpperCase = textUpperCase
        )
    }
}
