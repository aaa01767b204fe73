/*
 * Pairs a search model's API name with the Java class that model maps to.
 */
package co.galvania.android.core.search.api

import com.obravia.android.spencer.core.user.data.SpencerUser

data class SearchModelType(val apiName : String, val type : Class<*>) {
    companion object {

        /**
         * Builds a new instance on each call instead of sharing one.
         */
        fun SPENCER_USER() = SearchModelType(apiName = "spencer_user.model.user", type = SpencerUser::class.java)
    }
}
