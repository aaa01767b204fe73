/*
 * Formats the current local time as a zero-padded 24-hour string for analytics, for example
 * 14:07:09, building the formatter once on first use.
 */
package co.galvania.android.core.analytics

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

object AnalyticsUtils {

    private val accessTimeFormatter: DateTimeFormatter by lazy {
        DateTimeFormatterBuilder().appendHourOfDay(2)
                .appendPattern(":").appendMinuteOfHour(2)
                .appendPattern(":").appendSecondOfMinute(2).toFormatter()
    }

    /**
     * A null result from printing becomes an empty string.
     */
    fun createAccessTime() = accessTimeFormatter.print(DateTime.now()) ?: ""

}
