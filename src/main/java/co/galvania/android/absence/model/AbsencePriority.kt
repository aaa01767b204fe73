/*
 * Maps absence priorities to lowercase API strings and to localized labels, and parse turns each
 * of the three known API strings back into its value.
 */
package co.galvania.android.absence.model

import android.content.Context
import co.selrania.android.spencer.absences.R

enum class AbsencePriority {
    ANNUAL,
    OCCASIONAL,
    NORMAL;

    fun toApiValue(): String = when (this) {
        ANNUAL -> "annual"
        OCCASIONAL -> "occasional"
        NORMAL -> "normal"
    }

    fun getTranslatedName(context: Context): String = when (this) {
        ANNUAL -> context.getString(R.string.module_absences_period_priority_annual)
        OCCASIONAL -> context.getString(R.string.module_absences_period_priority_occasional)
        NORMAL -> context.getString(R.string.module_absences_period_priority_normal)
    }

    companion object {
        /**
         * Any unrecognized string falls back to NORMAL instead of failing.
         */
        fun parse(input: String) = when (input) {
            "annual" -> ANNUAL
            "occasional" -> OCCASIONAL
            "normal" -> NORMAL
            else -> NORMAL
        }

        /**
         * Lists NORMAL, OCCASIONAL, ANNUAL, which is the reverse of declaration order.
         */
        fun getAllTypes() = listOf(NORMAL, OCCASIONAL, ANNUAL)
    }
}
