/*
 * Gson reads the JSON values "work" and "free" into these two kinds of shift day.
 */
package co.galvania.android.shiftnext.api.models

import com.google.gson.annotations.SerializedName

enum class ShiftDayType {
    @SerializedName("work") WORK,
    @SerializedName("free") FREE
}
