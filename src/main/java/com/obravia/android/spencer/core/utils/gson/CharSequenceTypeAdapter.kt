/*
 * Lets Gson handle CharSequence values by writing them as their string form and reading JSON
 * strings, or null, back as String.
 */
package com.obravia.android.spencer.core.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class CharSequenceTypeAdapter : TypeAdapter<CharSequence>() {

    override fun write(out: JsonWriter, value: CharSequence?) {
        // Written as a plain string value, matching what read() expects
        out.value(value?.toString())
    }

    override fun read(reader: JsonReader): CharSequence? {
        // When the reader has no next value, null is returned and nothing is consumed.
        if (reader.hasNext()) {
            // A JSON null must be consumed with nextNull before returning, or the reader would
            // stay positioned on it.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return reader.nextString()
        }
        return null
    }
}
