/*
 * Closed set of singleton error categories that ApiException selects by the wrapped throwable's
 * type; callers test them with is checks.
 */
package co.galvania.android.core.api.apiexception

sealed class ApiExceptionErrorState {
    object StateHttpError : ApiExceptionErrorState()
    object StateUnknown : ApiExceptionErrorState()
    object StateTimeout : ApiExceptionErrorState()
    object StateSSLError : ApiExceptionErrorState()
    object StateConnectionError : ApiExceptionErrorState()
    object StateLookupError : ApiExceptionErrorState()
}
