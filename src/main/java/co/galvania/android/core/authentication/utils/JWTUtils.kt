/*
 * Turns a JWT's header and payload into one flat map from claim name to string, skipping the
 * signature and null claims; a key found in both segments keeps the payload value, since later
 * pairs win in toMap.
 */
package co.galvania.android.core.authentication.utils

import android.util.Base64

import com.google.gson.Gson

object JWTUtils {
    private val gson by lazy {
        Gson()
    }

    // The third part of a JWT is the signature, which is not JSON
    fun decode(jwt: String): Map<String, String> = jwt.split(".").mapIndexed { i, it ->
        if (i==2) (mapOf<String, String>()) else (String(Base64.decode(it, Base64.URL_SAFE)).let {
            gson.fromJson(it, Map::class.java) as? Map<String, Any?>
        }) ?: mapOf()
    }.flatMap {
        it.mapNotNull {
            it.value?.let { v -> Pair(it.key, claimString(v)) }
        }
    }.toMap()

    /**
     * Gson reads numbers as Double, so 1700000000 arrives as 1.7E9 and is printed back as
     * "1700000000"; other non-strings become JSON.
     */
    private fun claimString(v: Any): String = when (v) {
        is String -> v
        is Double -> if (v % 1.0 == 0.0 && v >= Long.MIN_VALUE.toDouble() && v <= Long.MAX_VALUE.toDouble()) v.toLong().toString() else v.toString()
        else -> gson.toJson(v)
    }
}
