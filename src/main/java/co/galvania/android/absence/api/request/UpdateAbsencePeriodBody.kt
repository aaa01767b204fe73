/*
 * Carries the fields for editing an absence period: only absence_type is required, and every other
 * constructor field defaults to null.
 */
package co.galvania.android.absence.api.request

import org.joda.time.DateTime

data class UpdateAbsencePeriodBody(val start: DateTime? = null,
                                   val end: DateTime? = null,
                                   val absence_type: String,
                                   val shift: String? = null,
                                   val description: String? = null,
                                   val priority: String? = null) {
    /**
     * Declared in the body, so this and additional_info are left out of equals, hashCode and copy;
     * simulation starts false and is writable only inside the class, and additional_info always
     * holds action "edit".
     */
    var simulation = false
        private set
    val additional_info = AdditionalInfo()

    data class AdditionalInfo(val action: String = "edit")
}
