/*
 * Reads a JSON array into a list of parsed styles through the shared Gson instance, and logs any
 * exception thrown while parsing.
 */
package co.galvania.android.core.dye.parsing.style

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

class DyeStyleParser {
    fun parse(styleJson: String): List<DyeParseStyle> {
        val parser = GsonParser.singleton
        // The TypeToken subclass keeps List<DyeParseStyle> at runtime, so Gson builds each style
        // and fills its annotated fields.
        val type = object : TypeToken<List<DyeParseStyle>>() {}.type

        // Parse failures are logged and end in a null result
        val styles: List<DyeParseStyle>? = try {
            parser.gson.fromJson(styleJson, type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(parser, e)
            null
        }

        // Any null result throws NullPointerException here, whether it comes from a caught and
        // logged failure or from Gson reading empty input.
        return styles!!
    }
}
