/*
 * Gson target for an error body: an optional array of errors, each with detail and title.
 */
package co.galvania.android.core.api

import com.google.gson.annotations.Expose

class ApiErrorResponse {

    @Expose
    var _errors: Array<Error>? = null

    class Error {

        @Expose
        lateinit var detail: String

        @Expose
        lateinit var title: String

    }

}
