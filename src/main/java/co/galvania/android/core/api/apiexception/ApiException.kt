/*
 * Wraps any throwable from an API call in a single exception type and derives everything callers
 * query from it at construction. The private constructor is reached only through fromThrowable,
 * which returns an existing ApiException unchanged. Construction reads the HTTP error body,
 * classifies the throwable into an ApiExceptionErrorState, and parses the body into
 * ApiErrorResponse. The first error's detail becomes either a message or a service name, and the
 * exception is then logged through the service provider's LoggingService.
 */
package co.galvania.android.core.api.apiexception

import android.text.TextUtils
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiErrorResponse
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateConnectionError
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateHttpError
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateLookupError
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateSSLError
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateTimeout
import co.galvania.android.core.api.apiexception.ApiExceptionErrorState.StateUnknown
import co.galvania.android.core.api.parsing.SpencerParseException
import co.galvania.android.core.api.tokenexception.HostLookupException
import co.galvania.android.core.api.tokenexception.NoConnectionException
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

class ApiException private constructor(
        val internalException: Throwable,
        predicatedErrorState: ApiExceptionErrorState? = null
) : Exception(internalException) {

    /**
     * Property initializers and the init block run in declaration order, so this must stay above
     * init, which parses it. The value is null unless the throwable is an HttpException.
     */
    val errorBody = (internalException as? HttpException)?.response()?.errorBody()?.string()
    val originalResponseBody = (internalException as? SpencerParseException)?.data

    /**
     * A state passed to the constructor wins; otherwise the first matching type is chosen, and
     * both host-lookup exception types map to the same state.
     */
    val errorState =
            predicatedErrorState
                    ?: when {
                internalException is HttpException -> StateHttpError
                internalException is SocketTimeoutException -> StateTimeout
                internalException is SSLHandshakeException -> StateSSLError
                internalException is NoConnectionException -> StateConnectionError
                internalException is HostLookupException || internalException is UnknownHostException -> StateLookupError
                else -> StateUnknown
            }

    val isTimeout: Boolean
        get() = errorState is StateTimeout

    val isUnknown: Boolean
        get() = errorState is StateUnknown

    /**
     * True only for HTTP error responses; timeouts, SSL, connection and lookup failures report
     * false here.
     */
    val isNetworkError: Boolean
        get() = errorState is StateHttpError

    val isSSLHandshakeError: Boolean
        get() = errorState is StateSSLError

    val isNoConnectionError: Boolean
        get() = errorState is StateConnectionError

    val isHostLookupError: Boolean
        get() = errorState is StateLookupError


    /**
     * These three are assigned once in init rather than inline because they depend on the parsed
     * body.
     */
    val externalException: ApiErrorResponse?

    val externalMessage: String?

    val externalServiceName: String?

    val isExternalServiceError: Boolean
        get() = isNetworkError && !TextUtils.isEmpty(externalServiceName)

    /**
     * -1 marks "no HTTP response", so callers must not treat it as a real status code.
     */
    val httpStatusCode: Int
        get() = if (internalException is HttpException) {
            internalException.code()
        } else {
            -1
        }

    val requestUrl: String?
        get() = (internalException as? HttpException)?.response()?.raw()?.request()?.url()?.toString()

    init {
        externalException = GsonParser.singleton.parseFromJsonString(errorBody, object : TypeToken<ApiErrorResponse>() {

        }.type) as ApiErrorResponse?
        externalMessage = externalException?._errors?.firstOrNull()?.detail?.takeIf { !it.contains("||") }
        // A detail of "Payments || card declined" yields "Payments" here and a null
        // externalMessage. A detail without "||" gives a message and no service name.
        externalServiceName = if (internalException is HttpException) {
            externalException?._errors?.firstOrNull()?.detail?.takeIf {
                it.contains("||")
            }?.split("||")?.getOrNull(0)?.trim()
        } else null
        // Every construction logs, passing the wrapped throwable's cause rather than the wrapped
        // throwable itself.
        ServiceProvider.get(LoggingService::class.java).apply {
            log(this@ApiException, internalException.cause)
        }
    }

    companion object {
        /**
         * Returning an existing ApiException avoids nesting wrappers and logging the same failure
         * twice.
         */
        fun fromThrowable(throwable: Throwable): ApiException = if (throwable is ApiException) throwable else ApiException(throwable)
    }
}
