/*
 * Models the part of a day that an absence period covers, as a fixed set of singleton shifts, each
 * with its wire name, share of a day and optional display string. Text is mapped to a shift
 * through parse, which the Gson deserializer uses, falling back to UNKNOWN. Hour amounts scale the
 * day share by a given day length, except PARTIAL, which measures the real span between start and
 * end.
 */
package co.galvania.android.absence.model

import androidx.annotation.StringRes
import co.selrania.android.spencer.absences.R
import org.joda.time.DateTime
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(AbsencePeriodShiftDeSerializer::class)
sealed class AbsencePeriodShift(val stringName: String, val amountInDays: Float, @StringRes val displayName: Int? = null) {

    object AM : AbsencePeriodShift("am", 0.5f, R.string.module_absences_period_amount_shift_am)

    object PM : AbsencePeriodShift("pm", 0.5f, R.string.module_absences_period_amount_shift_pm)

    object AMPM : AbsencePeriodShift("ampm", 1f, R.string.module_absences_period_amount_shift_ampm)

    object PARTIAL : AbsencePeriodShift("partial", 0f, null)

    object UNKNOWN : AbsencePeriodShift("unknown", 0f, null)

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {

        @JvmStatic
        val absencePeriodShifts: List<AbsencePeriodShift> by lazy {
            listOf(AM, PM, AMPM, PARTIAL, UNKNOWN)
        }

        @JvmStatic
        fun parse(input: String) : AbsencePeriodShift = absencePeriodShifts.firstOrNull { it.stringName == input } ?: UNKNOWN
    }

    override fun toString(): String {
        return stringName
    }

    /**
     * For example, with hoursInDay 8, AM gives 4 and AMPM gives 8, while PARTIAL from 09:00 to
     * 11:00 gives 2.
     */
    fun calculateAmountInHours(hoursInDay: Float, start: DateTime?, end: DateTime?): Float {
        if (this == PARTIAL) {
            return if (start != null && end != null) {
                calculatePartialTimeInHours(start, end)
            } else {
                0f
            }
        }
        return hoursInDay * amountInDays
    }

    fun calculateAmountInDays(hoursInDay: Float, start: DateTime?, end: DateTime?): Float {
        return calculateAmountInHours(hoursInDay, start, end) / hoursInDay
    }

    fun calculatePartialTimeInHours(start: DateTime, end: DateTime): Float {
        return (end.millis - start.millis) / 3_600_000f
    }
}
