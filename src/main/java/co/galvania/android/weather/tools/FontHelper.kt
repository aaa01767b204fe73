package co.galvania.android.weather.tools

import android.content.Context
import android.graphics.Typeface

/**
 * Helper for loading icons from weathericons font
 *
 */
class FontHelper(private val context: Context) {
    /**
     * @return A typeface with the icon font installed
     */
    val typeFace: Typeface
        get() = Typeface.createFromAsset(
            context.assets,
            "weathericons-regular-webfont.ttf"
        )

    /**
     * The float is truncated, not rounded: 3.9f looks up the string resource "f3". With no such
     * resource, getIdentifier returns 0 and getString throws.
     */
    fun getIconFromFont(aString: Float): String {
        val iconName = "f${aString.toInt()}"
        val id = context.resources.getIdentifier(iconName, "string", context.packageName)
        return context.getString(id)
    }
}
