/*
 * Parses JSON strings or maps into ParsableDataClass subtypes and serializes them back. An
 * anonymous TypeToken captures the reified type, so the full target type reaches fromJson. Parse
 * exceptions are logged and turned into null.
 */
@file:JvmName("ParsableDataClassKt")

package co.galvania.android.core.extensions

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

// Helper for parsing a json string into a ParsableDataClass object
inline fun <reified T: ParsableDataClass> ParsableDataClass.fromJson(json: String): T? {
    with(GsonParser.singleton) {
        return try {
            gson.fromJson(json, object: TypeToken<T>() {}.type)
        } catch (e: Exception) {
            // Inside `with`, `this` is the GsonParser singleton, not the ParsableDataClass
            // receiver.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            null
        }
    }
}

inline fun <reified T: ParsableDataClass> ParsableDataClass.fromMap(map: Map<String, Any?>): T? {
    with(GsonParser.singleton) {
        // The map is turned into a JSON string first. A null string returns null without logging.
        val stringJson: String = GsonParser.singleton.GsonDataToString(map) ?: return null
        return try {
            gson.fromJson(stringJson, object: TypeToken<T>() {}.type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            null
        }
    }
}

/**
 * Serializes with the companion's shared Gson rather than GsonParser.
 */
val ParsableDataClass.asJson: String
    get() = ParsableDataClass.gson.toJson(this)
