/*
 * Reads a JSON array into a list of parsed colors through the shared Gson instance, and logs any
 * exception thrown while parsing.
 */
package co.galvania.android.core.dye.parsing.color

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

class DyeColorParser {

    fun parse(colorJson: String): List<DyeParseColor> {
        val parser = GsonParser.singleton
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds DyeParseColor items rather than untyped maps.
        val type = object : TypeToken<List<DyeParseColor>>() {}.type

        // Parse failures are logged and end in a null result
        val colors: List<DyeParseColor>? = try {
            parser.gson.fromJson(colorJson, type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(parser, e)
            null
        }

        // Any null result throws NullPointerException here, whether it comes from a caught and
        // logged failure or from Gson reading empty input.
        return colors!!
    }
}
