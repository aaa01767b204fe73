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
            gson.fromJson(it, Map::class.java) as? Map<String, String>
        }) ?: mapOf()
    }.flatMap {
        // Header and payload claims merge into one map; on a duplicate key the payload's value
        // wins because toMap keeps the later entry.
        it.map {
            Pair(it.key, it.value)
        }
    }.toMap()
}
