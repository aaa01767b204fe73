package co.galvania.android.core.utils

import org.joda.time.DateTime

/**
 * Stores a duration or instant as milliseconds, and derives whole seconds and a DateTime from that
 * value at construction.
 */
sealed class TimeUnit(val milliseconds: Long) {
    class Milliseconds(val value: Long) : TimeUnit(value)
    class Seconds(val value: Long) : TimeUnit(value * 1000)
    class DateTimeUnit(val value: DateTime) : TimeUnit(value.millis)

    /**
     * Integer division truncates, so 1500 milliseconds gives 1 second.
     */
    val seconds: Long = milliseconds / 1000
    val dateTime = DateTime(milliseconds)
}
