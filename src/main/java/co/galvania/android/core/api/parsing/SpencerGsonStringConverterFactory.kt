package co.galvania.android.core.api.parsing

import com.google.gson.Gson
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Writes path, query and header values the way Gson writes them, so a DateTime or an enum with a
 * serialized name goes out as in a JSON body. Objects and arrays go out as their JSON text.
 */
class SpencerGsonStringConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String> =
        Converter<Any, String> { value ->
            val json = gson.toJsonTree(value, type)
            if (json.isJsonPrimitive) json.asString else json.toString()
        }
}
