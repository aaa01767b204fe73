/*
 * Converts AbsenceState to and from a bare JSON string. Deserializing looks the string up through
 * the companion's find, and serializing writes the state's apiValue.
 */
package co.galvania.android.absence.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class AbsenceStateDeSerializer : JsonDeserializer<AbsenceState>,
    JsonSerializer<AbsenceState> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AbsenceState {
        // A null element is replaced with Unknown's apiValue before the lookup.
        return AbsenceState.find(json?.asString ?: AbsenceState.Unknown.apiValue)
    }

    override fun serialize(
        src: AbsenceState?, typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = JsonPrimitive(src?.apiValue)
}
