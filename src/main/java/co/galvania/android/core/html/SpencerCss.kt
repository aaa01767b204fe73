/*
 * Prepares CSS text for display. applyTransforms puts a :root block before the input that defines
 * --general-highlight from a color resource, then turns the {{BRAND_FONT}} placeholder into an
 * asset URL. loadFromAssets reads a CSS file from app assets and returns null only when the file
 * is missing.
 */
package co.galvania.android.core.html

import android.content.Context
import co.selrania.android.application.util.getSupportColor
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import java.io.FileNotFoundException

class SpencerCss {
    companion object {
        fun applyTransforms(context: Context, inputCss: String): String {
            var css: String = inputCss
            var temporaryColor = context.getSupportColor(R.color.general_highlight)
            // Drops the alpha byte so only RGB remains, e.g. 0xFF336699 becomes 0x336699 and
            // formats as "#336699"; %06X keeps leading zeros, so 0xFF0000FF gives "#0000FF".
            temporaryColor = temporaryColor and 0x00ffffff
            val htmlExpectedColor = String.format("#%06X", temporaryColor)


            css = """
                :root {
                  --general-highlight: $htmlExpectedColor;
                }
                
                $css
            """.trimIndent()

            css = css.replace("{{BRAND_FONT}}" ,"file:///android_asset/"+context.getString(R.string.brand_font))
            return css
        }

        fun loadFromAssets(context: Context, fileName: String): String? {
            try {
                return context.assets.open(fileName).bufferedReader().use { it.readText() }
            } catch (error: Exception) {
                // Only a missing file is tolerated; any other failure is logged and rethrown to
                // the caller.
                if (error !is FileNotFoundException) {
                    ServiceProvider.get<LoggingService>().log(this, "CSS file found, but failed to deserialize !! Crashing app")
                    ServiceProvider.get<LoggingService>().log(this, error)
                    throw error
                }

                ServiceProvider.get<LoggingService>()
                    .log(this, "${this.javaClass.simpleName}: can't load news css, not found in assets")
                return null
            }

        }
    }
}
