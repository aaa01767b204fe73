package com.obravia.android.spencer.core.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class CharSequenceTypeAdapter : TypeAdapter<CharSequence>() {

    override fun write(out: JsonWriter, value: CharSequence?) {
        // Written as a plain string value, matching what read() expects
        out.value(value as String)
    }

    /**
     * hasNext is false at the end of an object or array, so null is returned there instead of
     * reading past it.
     */
    override fun read(reader: JsonReader): CharSequence? {
        if (reader.hasNext()) {
            return reader.nextString()
        }
        return null
    }
}
