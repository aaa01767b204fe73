/*
 * Base type for JSON models, sharing one lazily built Gson.
 */
package co.galvania.android.core.extensions

import com.google.gson.Gson

abstract class ParsableDataClass {

    companion object {
        val gson by lazy {
            Gson()
        }
    }

}
