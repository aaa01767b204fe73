/*
 * Plugs one Gson instance into Retrofit for both directions. Response bodies are read whole into a
 * string and then parsed with the adapter for the requested type. Request values are serialized
 * with their declared type and sent as UTF-8 JSON.
 */
package co.galvania.android.core.api.parsing

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads and writes JSON bodies with the given Gson. A body that does not parse fails with a
 * [SpencerParseException] that holds the raw text.
 */
class SpencerGsonConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // The adapter is looked up once, when the converter is made, not for each response.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            val raw = body.use { it.string() }
            // The body was already read into raw, so the text is still at hand if parsing fails.
            try {
                adapter.fromJson(raw)
            } catch (e: Exception) {
                // Any exception is wrapped together with the whole raw body, not only a syntax
                // error.
                throw SpencerParseException(raw, e)
            }
        }
    }

    /**
     * The value is serialized with the declared parameter type, so adapters registered for that
     * type apply.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> { value ->
        RequestBody.create(MEDIA_TYPE, gson.toJson(value, type))
    }

    companion object {
        /**
         * Every request body made here carries this JSON content type.
         */
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    }
}
