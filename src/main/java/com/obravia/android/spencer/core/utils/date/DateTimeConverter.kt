/*
 * Gson serializer and deserializer for Joda DateTime: writing prints through a UTC formatter, and
 * reading parses the text or yields null.
 */
package com.obravia.android.spencer.core.utils.date

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

/**
 * Joda DateTime as ISO 8601 text. Any ISO form is read ("2020-05-04", "2020-05-04T08:00:00+02:00"
 * …) into the device's zone; dates are written in UTC without milliseconds
 * ("2020-05-04T06:00:00Z").
 */
class DateTimeConverter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    override fun serialize(src: DateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().print(src))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DateTime? {
        // Blank text such as "" or " " gives null instead of a parse error.
        val text = json.asString.takeIf { it.isNotBlank() } ?: return null
        return try {
            ISODateTimeFormat.dateTimeParser().parseDateTime(text)
        } catch (e: IllegalArgumentException) {
            // Unparseable text is rethrown as Gson's parse exception, with the text as its
            // message, so Gson reports it like other malformed JSON.
            throw JsonParseException(text, e)
        }
    }
}
