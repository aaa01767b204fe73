package co.galvania.android.absence.request.select_type.view.partial

import kotlin.math.ceil

import org.joda.time.DateTime

class PartialTimeValidator(
        val minAmounMinutes: Long,
        val totalIntervalMinutes: Long,
        val maxMinutes: Long,
        val selectionMinutesInterval: Long
) {

    /**
     * Rounds the minute up to a multiple of selectionMinutesInterval; with 15, 10:07 becomes 10:15
     * and 10:50 becomes 11:00.
     */
    fun clampStart(desiredStart: DateTime): DateTime =
            desiredStart.withMinuteOfHour(0).plusMinutes(
                    (ceil(desiredStart.minuteOfHour / selectionMinutesInterval.toDouble()) *
                            selectionMinutesInterval).toInt()
            )


    fun clampEnd(desiredStart: DateTime, desiredEnd: DateTime): DateTime {
        // requested duration in minutes
        var dur = (desiredEnd.millis - desiredStart.millis) / 1000 / 60

        // Check if the application time limits are violated (minimum duration)
        if (dur < minAmounMinutes) {
            dur = minAmounMinutes
        }
        // check if the booking interval is maintained
        if (totalIntervalMinutes != 0L && dur % totalIntervalMinutes != 0L) {
            // round the length down to a multiple of totalIntervalMinutes
            val steps = dur / totalIntervalMinutes
            // use at least one interval so the segment never has zero duration
            dur = (if (steps == 0L) 1 else steps) * totalIntervalMinutes
        }
        // Rounding down can fall below the minimum, so it is applied again.
        if (dur < minAmounMinutes) {
            dur = minAmounMinutes
        }
        // Applied last, so maxMinutes wins over both the minimum and the interval.
        if (dur > maxMinutes) {
            dur = maxMinutes
        }
        return desiredStart.plusMinutes(dur.toInt())
    }

    fun validate() {

    }

}
