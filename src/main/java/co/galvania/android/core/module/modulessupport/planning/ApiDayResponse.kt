/*
 * Converts an API planning day into a PlanningDayModel, passing through its general flags, the
 * shift held in a proxy, and its absence entries. Each absence entry reports whether it is absent
 * or work-from-home from its availability text. Its period gives a sort rank by period type and
 * formats "HH:mm" times with localized am or pm labels.
 */
package co.galvania.android.core.module.modulessupport.planning

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.hateoas.HateosPropertyProxy

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class ApiDayResponse(
    val date: DateTime,
    val general: ApiDayDetailsResponse? = null,
    val shift: HateosPropertyProxy<ApiShiftDetailModel>? = null,
    val absences: List<DayAbsencesResponse>? = emptyList()
) {

    /**
     * Missing general or shift data stays null, while null absences become an empty list so
     * callers need no null check.
     */
    fun toDayModel(): PlanningDayModel {

        return PlanningDayModel(
            date,
            general?.toDayDetailModel(),
            shift?.value?.toShiftDetailModel(),
            absences ?: emptyList()
        )
    }

    data class DayAbsencesResponse(
        val period: DayAbsencesPeriodResponse,
        val availability: String,
        @SerializedName("on_call")
        val onCall: Boolean
    ) {
        fun isAbsent() = availability == "absent"
        fun isWorkFromHome() = availability == "work_from_home"
    }

    data class DayAbsencesPeriodResponse(
        val type: String, @SerializedName("start_time") val startTime: String?, @SerializedName("end_time") val endTime: String?
    ) {
        companion object {
            /**
             * Position in this list is the sort rank: am 0, pm 1, partial 2, ampm 3.
             */
            private val typeOrder = listOf("am", "pm", "partial", "ampm")

            @JvmStatic
            fun getFormattedTime(context: Context, time: String?, amResourceId: Int, pmResourceId: Int): String {
                return try {
                    if (time != null) {
                        // Only the text between the first and second colon is kept as minutes, so
                        // "14:30:00" gives "30". Input without a colon throws here and ends in the
                        // catch.
                        val onlyHours = time.split(":")[0]
                        val onlyMinutes = time.split(":")[1]
                        // Hours 0 to 11 get the am label. Afternoon hours are converted to
                        // 12-hour form, so "14:30" becomes "2:30" plus the pm text.
                        val hours = onlyHours.toInt()
                        val isMorning = (IntRange(0, 11).contains(hours))

                        if (isMorning) {
                            "$onlyHours:$onlyMinutes ${context.getString(amResourceId)}"
                        } else {
                            "${if (hours > 12) hours - 12 else hours}:$onlyMinutes ${context.getString(pmResourceId)}"
                        }
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    // Parse failures, such as a non-numeric hour, are logged and give an empty
                    // string instead of propagating.
                    ServiceProvider.get(LoggingService::class.java).log(this, e)
                    ""
                }
            }
        }

        val typeSortOrder: Int
            get() {
                val type = type.toLowerCase()

                val matchedEntityIndex = typeOrder.indexOf(type)
                return if (typeOrder.contains(type)) {
                    matchedEntityIndex
                } else {
                    // Unknown types get 99 so they sort after every listed type.
                    99
                }
            }

    }

}
