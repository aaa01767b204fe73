/*
 * Provides the Date FieldSerializer, to register with addSerializableFieldType, writing and
 * parsing one fixed UTC pattern.
 */
package co.selrania.android.orm.type

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * java.util.Date columns as ISO-8601 text in UTC, e.g. 2024-05-01T08:30:00.000Z.
 */
object ISO8601Date {

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe; the Z is a literal, so
     * text that does not end in Z fails to parse.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    class Serializer : FieldSerializer<Date>(Date::class.java) {
        override fun serialize(value: Date): String = format().format(value)
        override fun deserialize(value: String): Date = format().parse(value)!!
    }
}
