package co.galvania.android.core.api.hateoas

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads a HATEOAS property: a bare link `{"href": "…"}` or a link string gives a proxy with only
 * its href; an embedded object (any other field) also fills the value, read as the proxy's type
 * argument.
 */
class HateoasPropertyProxyDeserializer : JsonDeserializer<HateosPropertyProxy<*>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): HateosPropertyProxy<*>? {
        val proxy = HateosPropertyProxy<Any>()
        when {
            json.isJsonNull -> return null
            json.isJsonPrimitive -> proxy.href = json.asString
            json.isJsonObject -> {
                val jsonObject = json.asJsonObject
                proxy.href = jsonObject.get("href")?.takeIf { it.isJsonPrimitive }?.asString
                val valueType = (typeOfT as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
                if (valueType != null && jsonObject.keySet().any { it != "href" }) {
                    context.deserialize<Any>(jsonObject, valueType)?.let { proxy.value = it }
                }
            }
        }
        return proxy
    }
}
