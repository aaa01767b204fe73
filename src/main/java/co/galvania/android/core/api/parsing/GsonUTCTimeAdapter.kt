/*
 * Converts java.sql.Time values to and from JSON strings for Gson. It always writes hours, minutes
 * and seconds in UTC, and reads either the short or the long form. Each call builds a fresh
 * formatter through format, so serialize and deserialize share no parser state.
 */
package co.galvania.android.core.api.parsing

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.sql.Time
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Times of day as "HH:mm:ss" (or "HH:mm") in UTC.
 */
class GsonUTCTimeAdapter : JsonSerializer<Time>, JsonDeserializer<Time> {

    // SimpleDateFormat is not thread-safe, so each call makes its own.
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun serialize(src: Time, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(format("HH:mm:ss").format(src))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Time? {
        // A blank or empty string reads as no time rather than as an error.
        val text = json.asString.takeIf { it.isNotBlank() } ?: return null
        return try {
            // The length picks the pattern: "09:30" (5 characters) is read with HH:mm and
            // "09:30:15" with HH:mm:ss. Both are read in UTC, so "09:30" becomes 34,200,000 ms.
            Time(format(if (text.length <= 5) "HH:mm" else "HH:mm:ss").parse(text)!!.time)
        } catch (e: ParseException) {
            // The unparsed text becomes the message of the Gson exception.
            throw JsonParseException(text, e)
        }
    }
}
