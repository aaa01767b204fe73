/*
 * Holds the client configuration response, mapping the JSON key restricted_modules through Gson
 * onto a list of strings.
 */
package co.galvania.android.core.aggregatedconfig.api

import co.galvania.android.core.extensions.ParsableDataClass
import com.google.gson.annotations.SerializedName

data class ClientConfigModel(
        @SerializedName("restricted_modules")
        val restrictedModules: List<String>
) : ParsableDataClass()
