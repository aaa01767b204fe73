/*
 * Converts shifts to and from their lowercase wire name for Gson, attached through the JsonAdapter
 * annotation on the shift class.
 */
package co.galvania.android.absence.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class AbsencePeriodShiftDeSerializer(
) :
    JsonDeserializer<AbsencePeriodShift>,
    JsonSerializer<AbsencePeriodShift> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AbsencePeriodShift {
        // A missing element is read as the UNKNOWN name, so it ends up as UNKNOWN, just like any
        // text that matches no shift.
        return AbsencePeriodShift.parse(json?.asString ?: AbsencePeriodShift.UNKNOWN.stringName)
    }

    override fun serialize(src: AbsencePeriodShift?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src?.stringName)
    }
}
