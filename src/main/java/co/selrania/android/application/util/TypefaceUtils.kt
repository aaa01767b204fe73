package co.selrania.android.application.util

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads fonts by name: a res/font resource of that name, else a file in assets/fonts (the name
 * as given, or with .ttf or .otf added). Loaded fonts are kept, so each is read once.
 */
object TypefaceUtils {

    private val cache = ConcurrentHashMap<String, Typeface>()

    /**
     * Null when no font of that name exists.
     */
    @JvmStatic
    fun load(context: Context, fontName: String): Typeface? {
        cache[fontName]?.let { return it }
        val typeface = fromResources(context, fontName) ?: fromAssets(context, fontName) ?: return null
        cache[fontName] = typeface
        return typeface
    }

    private fun fromResources(context: Context, fontName: String): Typeface? {
        val resName = fontName.substringBeforeLast('.').lowercase().replace(Regex("[^a-z0-9_]"), "_")
        val id = context.resources.getIdentifier(resName, "font", context.packageName)
        return if (id == 0) null else ResourcesCompat.getFont(context, id)
    }

    private fun fromAssets(context: Context, fontName: String): Typeface? {
        val files = context.assets.list("fonts")?.toSet() ?: return null
        val file = listOf(fontName, "$fontName.ttf", "$fontName.otf").firstOrNull { it in files } ?: return null
        return Typeface.createFromAsset(context.assets, "fonts/$file")
    }
}
