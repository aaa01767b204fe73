/*
 * Wraps a configured Gson so callers can convert objects to JSON and back without handling
 * exceptions: any failure is logged through the LoggingService from ServiceProvider and comes back
 * as null. A shared instance is built lazily with the CharSequence adapter, the DateTime
 * converter, a fixed date format and complex map key serialization, while fromGson wraps any other
 * Gson. The three parse overloads differ only in how the target type is given: a Class, a
 * reflective Type, or a reified type argument captured through an anonymous TypeToken.
 */
package com.obravia.android.spencer.core.utils

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.obravia.android.spencer.core.utils.date.DateTimeConverter
import com.obravia.android.spencer.core.utils.gson.CharSequenceTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import java.lang.reflect.Type

class GsonParser private constructor(val gson: Gson) {

    fun GsonDataToString(data: Any?): String? {
        // Null input short-circuits, so a null object gives no string rather than being handed to
        // Gson.
        if (data == null) {
            return null
        }
        return try {
            gson.toJson(data)
        } catch (exceptionGson: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, exceptionGson)
            null
        }

    }

    fun <T> parseFromJsonString(data: String?, type: Class<T>): T? {
        // Null and empty input both return null without calling Gson.
        if (data != null && data.isNotEmpty()) {
            try {
                return gson.fromJson<T>(data, type)

            } catch (exceptionGson: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, exceptionGson)
            }

        }
        return null
    }

    fun <T> parseFromJsonString(data: String?, type: Type): T? {
        if (data != null && data.isNotEmpty()) {
            try {
                return gson.fromJson<T>(data, type)

            } catch (exceptionGson: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, exceptionGson)
            }

        }
        return null
    }

    inline fun <reified T> genericType() = object : TypeToken<T>() {}.type

    /**
     * Unlike the other overloads, only null is screened here, so an empty string still reaches
     * Gson; the reified TypeToken keeps generic arguments such as List<Foo>, which a Class cannot
     * express.
     */
    inline fun <reified T> parseFromJsonString(data: String?): T? {
        if (data == null) {
            return null
        }

        try {
            return gson.fromJson<T>(data, object : TypeToken<T>() {}.type)
        } catch (exceptionGson: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, exceptionGson)
        }

        return null
    }


    companion object {

        /**
         * Kotlin's default lazy is synchronized, so the Gson is built once on first access, even
         * under concurrent callers.
         */
        val singleton: GsonParser by lazy {
            val gson = GsonBuilder()
                    .registerTypeAdapter(CharSequence::class.java, CharSequenceTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .registerTypeAdapter(DateTime::class.java, DateTimeConverter())
                    .enableComplexMapKeySerialization()
                    .create()
            GsonParser(gson)
        }

        @Deprecated("Use the singleton prop straight as lazy", ReplaceWith("singleton"))
        fun get() = singleton

        /**
         * JvmName avoids a clash with the getSingleton() getter that the JVM generates for the
         * singleton property, and gives Java callers singletonInstance().
         */
        @JvmName("singletonInstance")
        fun getSingleton(): GsonParser = singleton

        fun fromGson(gson: Gson) = GsonParser(gson)
    }
}
