/*
 * Formats Joda DateTime values as display strings: relative "time since" phrases taken from string
 * resources, date ranges, and fixed-pattern dates, times, day numbers and month names.
 * calculateTimeSince chooses one of three results: a "yesterday" resource, a full date from print,
 * or a resource whose name joins the DurationType, MultipleSingle and StringVersion suffixes. That
 * last resource has its {{value}} placeholder filled with the count from getDurationType. The
 * fixed formatters are companion fields shared by every call, while print builds new formatters on
 * each call so it can apply a locale.
 */
package co.galvania.android.core.utils

import android.content.Context
import co.selrania.android.kotlin.getString
import co.selrania.android.spencer.core.R
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class SpencerDateTimeFormat {
    companion object {

        private val spencerShortDateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy")
        private val spencerDayMonthFormatterLong = DateTimeFormat.forPattern("EEEE d MMMM")

        private val spencerSingleMonthFormatter = DateTimeFormat.forPattern("MMM")
        private val spencerDayNumberFormatter = DateTimeFormat.forPattern("d")
        private val spencerHourFormatter = DateTimeFormat.forPattern("HH:mm")

        @JvmStatic
        fun calculateTimeSince(
            context: Context,
            start: DateTime,
            stringVersion: StringVersion,
            locale: Locale? = null): String {

            // now is read once, so the yesterday check and the Period measure from the same
            // instant.
            val now = DateTime.now()
            val period = Period(start, now)

            var dateTime = ""

            when {
                // This compares calendar days, not elapsed time, so a start at 23:50 yesterday
                // counts as yesterday even when only minutes have passed. Because this branch is
                // checked first, such a start never reaches the duration branches.
                now.withTimeAtStartOfDay().minusDays(1) == start.withTimeAtStartOfDay() -> {
                    when (stringVersion) {
                        StringVersion.FULL -> {
                            dateTime = context.getString(R.string.core_time_lapse_yesterday_full)
                                .replace("{{value}}", printTime(start, locale = locale))
                        }
                        StringVersion.SHORT -> {
                            dateTime = context.getString(R.string.core_time_lapse_yesterday_short)
                        }
                    }
                }

                // Only two or more whole years fall back to a full date. A period of one year and
                // some months goes to getDurationType, which reports it in months.
                period.years > 1 -> {
                    return print(start, locale = locale)
                }

                else -> {
                    val durationType = getDurationType(period)
                    // Counts of 0 and 1 take the singular resource, and any larger count takes the
                    // plural "s" suffix.
                    val multipleSingle = if (durationType.first > 1) {
                        MultipleSingle.MULTIPLE
                    } else {
                        MultipleSingle.SINGLE
                    }

                    // String resource name, e.g. "core_time_lapse_minutes_short"
                    val stringType = "${durationType.second.string}${multipleSingle.string}${stringVersion.string}"
                    // A null lookup result becomes an empty string instead of failing.
                    dateTime = context.getString(stringType)?.replace("{{value}}", "${durationType.first}") ?: ""
                }
            }

            return dateTime
        }

        /**
         * Returns the first non-zero unit from largest to smallest, for example 1 year 2 months
         * gives (14, MONTHS). Hours and minutes are used only when days is zero, so 1 day 5 hours
         * gives (1, DAYS). If nothing is non-zero, the result is (0, NOW), and YEARS is never
         * returned.
         */
        private fun getDurationType(period: Period): Pair<Int, DurationType> {
            return when {
                period.years > 0 -> {
                    val value = period.years.times(12) + period.months
                    Pair(value, DurationType.MONTHS)
                }
                period.months > 0 -> Pair(period.months, DurationType.MONTHS)
                period.weeks > 0 -> Pair(period.weeks, DurationType.WEEKS)
                period.days == 0 && period.hours > 0 -> Pair(period.hours, DurationType.HOURS)
                period.days == 0 && period.minutes > 0 -> Pair(period.minutes, DurationType.MINUTES)
                period.days > 0 -> Pair(period.days, DurationType.DAYS)
                else -> Pair(0, DurationType.NOW)
            }
        }

        /**
         * With no end, or an end on the same day, only start is printed. Otherwise the start side
         * of the range is trimmed to avoid repeating what end shows. A different month in the same
         * year drops the year, a different year keeps everything, and the same month keeps only
         * the day number. Dots, as in abbreviated names, are stripped from every part.
         */
        @JvmStatic
        fun print(
            start: DateTime, end: DateTime? = null, locale: Locale? = null, seperator: String = "-",
            hideDayName: Boolean? = false)

        : String {

            // When hideDayName is null, it acts like false, so the day name is shown.
            val pattern = if (hideDayName == true){"d MMM yyyy"}else{"EEE d MMM yyyy"}
            val dateTimeFormatter =
                if (locale != null) DateTimeFormat.forPattern(pattern).withLocale(locale) else DateTimeFormat.forPattern(pattern)

            val patternDayNumber = if (hideDayName == true){"d"}else{"EEE d"}
            val dayNumberFormatter =
                if (locale != null) DateTimeFormat.forPattern(patternDayNumber).withLocale(locale) else DateTimeFormat.forPattern(patternDayNumber)

            val patternDayName = if (hideDayName == true){"d MMM"}else{"EEE d MMM"}
            val dayNameFormatter =
                if (locale != null) DateTimeFormat.forPattern(patternDayName).withLocale(locale) else DateTimeFormat.forPattern(patternDayName)

            if (end != null && !end.isSameDay(start)) {
                return if (start.monthOfYear != end.monthOfYear && start.year == end.year) {
                    "${dayNameFormatter.print(start).replace(".", "")} $seperator ${dateTimeFormatter.print(end).replace(".", "")}"
                } else if (start.year != end.year) {
                    "${dateTimeFormatter.print(start).replace(".", "")} $seperator ${dateTimeFormatter.print(end).replace(".", "")}"
                } else {
                    "${dayNumberFormatter.print(start).replace(".", "")} $seperator ${dateTimeFormatter.print(end).replace(".", "")}"
                }
            }
            return dateTimeFormatter.print(start).replace(".", "")
        }

        fun printShort(date: DateTime): String {
            // These shared formatters use their default locale, because none is applied here.
            return spencerShortDateTimeFormatter.print(date)
        }

        fun printDayMonthLong(date: DateTime): String {
            return spencerDayMonthFormatterLong.print(date)
        }

        fun printDayNumber(date: DateTime): String {
            return spencerDayNumberFormatter.print(date)
        }

        fun printMonth(date: DateTime): String {
            // Dots are removed so that abbreviated month names print without a trailing period.
            return spencerSingleMonthFormatter.print(date).replace(".", "")
        }

        @JvmStatic
        fun printTime(start: DateTime, end: DateTime? = null, locale: Locale? = null): String {

            val formatter = if (locale != null){
                spencerHourFormatter.withLocale(locale)
            }else{
                spencerHourFormatter
            }

            return formatter.print(start) + (end?.let {" - ${formatter.print(it)}"} ?: "")
        }

        /**
         * Each value is the resource-name prefix that calculateTimeSince joins with the plural and
         * version suffixes.
         */
        enum class DurationType(val string: String) {
            NOW("core_time_lapse_now"),
            MINUTES("core_time_lapse_minute"),
            HOURS("core_time_lapse_hour"),
            DAYS("core_time_lapse_day"),
            WEEKS("core_time_lapse_week"),
            MONTHS("core_time_lapse_month"),
            YEARS("core_time_lapse_year")
        }

        enum class MultipleSingle(val string: String){
            MULTIPLE("s"),
            SINGLE("")
        }

        enum class StringVersion(val string: String) {
            FULL("_full"),
            SHORT("_short")
        }

    }
}
