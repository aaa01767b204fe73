/*
 * Turns failures into Error records that hold an image resource, a title, a body and the
 * ApiException behind them. Failures can be throwables, ApiException flags, WebView error codes or
 * AppAuth exceptions. Each public entry point checks connectivity first, so being offline always
 * gives the connection error, whatever the failure was. Every title and body comes from a string
 * resource through generateString, which replaces a {{SOR}} placeholder. The replacement is the
 * exception's externalServiceName, or a default string with the app name filled in.
 */
package co.galvania.android.core.error.view

import android.content.Context
import android.text.TextUtils
import android.webkit.WebViewClient

import co.selrania.android.spencer.core.R
import co.selrania.android.utils.network.ConnectivityUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.tokenexception.HostLookupException
import co.galvania.android.core.api.tokenexception.NoConnectionException
import co.galvania.android.core.api.tokenexception.UnknownException
import co.galvania.android.core.utils.replaceAppName

import java.net.HttpURLConnection
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import net.openid.appauth.AuthorizationException

/**
 * Place to change texts and images for networking related errors.
 */

object ErrorResolver {
    fun resolveError(ctx: Context, exception: Throwable): Error {
        return if (!ConnectivityUtils.hasNetworkConnection(ctx)) {
            // When offline, the original throwable is kept inside the wrapped ApiException.
            generateNoConnectionError(ctx, ApiException.fromThrowable(exception))
        } else if (exception is ApiException) {
            resolveError(ctx, exception)
        } else {
            // A non-ApiException throwable with a connection present is not kept; a new
            // UnknownException is wrapped in its place.
            generateUnknownError(ctx, ApiException.fromThrowable(UnknownException()))
        }
    }

    /**
     * The order of checks decides the result when an exception has more than one flag set. For
     * example, an SSL handshake failure that is also a timeout gets the SSL error.
     */
    fun resolveError(ctx: Context, exception: ApiException): Error {
        return if (!ConnectivityUtils.hasNetworkConnection(ctx)) {
            generateNoConnectionError(ctx, exception)
        } else if (exception.isSSLHandshakeError) {
            generateSSLError(ctx, exception)
        } else if (exception.isTimeout) {
            generateTimeOutError(ctx, exception)
        } else if (exception.isNetworkError) {
            handleNetworkError(ctx, exception)
        } else if (exception.isHostLookupError) {
            // Host lookup failures here reuse the timeout texts and image.
            generateTimeOutError(ctx, exception)
        } else {
            generateUnknownError(ctx, exception)
        }
    }

    /**
     * Returns null for every code that gets no Error, including proxy and server authentication,
     * the IO-type group and any code not listed.
     */
    fun resolveBrowserError(ctx: Context, webviewErrorCode: Int, url: String): Error? {
        if (!ConnectivityUtils.hasNetworkConnection(ctx)) {
            return generateNoConnectionError(ctx, ApiException.fromThrowable(NoConnectionException()))
        }

        return when (webviewErrorCode) {
            WebViewClient.ERROR_CONNECT -> generateNoConnectionError(ctx, ApiException.fromThrowable(NoConnectionException()))

            WebViewClient.ERROR_TIMEOUT -> generateTimeOutError(ctx, ApiException.fromThrowable(SocketTimeoutException("Time Out")))

            WebViewClient.ERROR_PROXY_AUTHENTICATION -> null

            WebViewClient.ERROR_IO,
            WebViewClient.ERROR_UNKNOWN,
            WebViewClient.ERROR_REDIRECT_LOOP,
            WebViewClient.ERROR_UNSUPPORTED_SCHEME,
            WebViewClient.ERROR_FILE,
            WebViewClient.ERROR_FILE_NOT_FOUND,
            WebViewClient.ERROR_BAD_URL,
            WebViewClient.ERROR_UNSAFE_RESOURCE,
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> null

            // The failing url is carried in the HostLookupException, so the Error's exception
            // records which address could not be resolved.
            WebViewClient.ERROR_HOST_LOOKUP -> generateBrokenUrl(ctx, ApiException.fromThrowable(HostLookupException(url)))

            WebViewClient.ERROR_AUTHENTICATION -> null
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> generateSSLError(ctx, ApiException.fromThrowable(SSLHandshakeException("SSL Exception")))

            else -> null
        }
    }

    /**
     * The body is the login-flow text, followed by a blank line and the authorization server's
     * errorDescription when one is present.
     */
    fun generateAuthServerError(ctx: Context, authException: AuthorizationException): Error {
        // The attached exception is a generic UnknownException; the AuthorizationException itself
        // is not wrapped in it.
        val apiException = ApiException.fromThrowable(UnknownException())

        return Error(R.drawable.img_error_unknown,
                generateString(ctx, R.string.core_general_alert_error_title_login_authflow_fail, null),
                generateString(ctx, R.string.core_general_alert_error_body_login_authflow_fail, null).toString() + (authException.errorDescription?.let { "\n\n" + it } ?: ""),
                apiException)
    }

    private fun generateInternalServerError(ctx: Context,
                                    exception: ApiException): Error {
        // An error with a named external service gets the external server texts, so {{SOR}} can
        // name that service.
        if (exception.externalServiceName == null) {
            return Error(R.drawable.img_error_server,
                    generateString(ctx, R.string.core_general_alert_error_title_internal_server, exception),
                    generateString(ctx, R.string.core_general_alert_error_body_internal_server, exception),
                    exception)
        } else {
            return Error(R.drawable.img_error_server,
                    generateString(ctx, R.string.core_general_alert_error_title_external_server, exception),
                    generateString(ctx, R.string.core_general_alert_error_body_external_server, exception),
                    exception)
        }
    }

    private fun generateNoConnectionError(ctx: Context,
                                          apiException: ApiException): Error {
        return Error(R.drawable.img_error_connectivity,
                generateString(ctx, R.string.core_general_alert_error_title_connection, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_connection, apiException),
                apiException)
    }

    private fun generateBrokenUrl(ctx: Context,
                                  apiException: ApiException): Error {
        return Error(R.drawable.img_error_unknown,
                generateString(ctx, R.string.core_general_alert_error_title_broken_url, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_broken_url, apiException),
                apiException)
    }

    private fun generateTimeOutError(ctx: Context,
                                     apiException: ApiException): Error {
        return Error(R.drawable.img_error_timeout,
                generateString(ctx, R.string.core_general_alert_error_title_timeout, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_timeout, apiException),
                apiException)
    }

    private fun generateNotFoundError(ctx: Context,
                                      apiException: ApiException): Error {
        return Error(R.drawable.img_error_unknown,
                generateString(ctx, R.string.core_general_alert_error_title_not_found, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_not_found, apiException),
                apiException)
    }

    private fun generateMaintenanceError(ctx: Context,
                                         exception: ApiException): Error {
        return Error(R.drawable.img_error_maintenance,
                generateString(ctx, R.string.core_general_alert_error_title_maintenance, exception),
                generateString(ctx, R.string.core_general_alert_error_body_maintenance, exception),
                exception)
    }

    /**
     * The default argument lets callers pass only a Context. An externalServiceName switches to
     * the external server texts, the same split that generateInternalServerError makes, but with
     * the unknown image.
     */
    fun generateUnknownError(ctx: Context,
                             apiException: ApiException = ApiException.fromThrowable(UnknownException())): Error {
        if (apiException.externalServiceName != null) {
            return Error(R.drawable.img_error_unknown,
                    generateString(ctx, R.string.core_general_alert_error_title_external_server, apiException),
                    generateString(ctx, R.string.core_general_alert_error_body_external_server, apiException),
                    apiException)
        }
        return Error(R.drawable.img_error_unknown,
                generateString(ctx, R.string.core_general_alert_error_title_unknown, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_unknown, apiException),
                apiException)
    }

    private fun generateSSLError(ctx: Context,
                                 apiException: ApiException): Error {
        return Error(R.drawable.img_error_ssl,
                generateString(ctx, R.string.core_general_alert_error_title_ssl, apiException),
                generateString(ctx, R.string.core_general_alert_error_body_ssl, apiException),
                apiException)
    }

    /**
     * Returns an Error only for ID token validation failures whose cause message contains "time",
     * with a case-sensitive match. Any other AuthorizationException gives null, so the caller has
     * to handle it another way.
     */
    fun resolveInvalidTimeError(ctx: Context, authException: AuthorizationException): Error? {
        if (authException.code == AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR.code
                && authException.cause?.message?.contains("time") == true) {
            val apiException = ApiException.fromThrowable(UnknownException())
            return Error(R.drawable.img_error_unknown,
                    generateString(ctx, R.string.core_general_alert_error_title_login_token_time_fail, null),
                    generateString(ctx, R.string.core_general_alert_error_body_login_token_time_fail, null),
                    apiException)
        }

        return null
    }

    /**
     * This will generate the error texts. [1]
     * [1] This has build-in SOR replacement(SOR = Service Of Record). If there is no SOR and a place holder has the SOR keyword in
     * the string we put app name instead, to not have a broken string.
     */
    private fun generateString(ctx: Context,
                               stringResourceId: Int,
                               apiException: ApiException?): CharSequence {
        val stringToOperate = ctx.getString(stringResourceId)
        return applySOR(ctx, stringToOperate, apiException)
    }

    private fun applySOR(ctx: Context,
                         stringToOperate: String,
                         apiException: ApiException?): CharSequence {
        // Strings without the placeholder are returned unchanged, and the default resource is not
        // loaded for them.
        var result: CharSequence = stringToOperate

        if (result.contains("{{SOR}}")) {
            // A null exception, or one with no externalServiceName, falls back to the default
            // resource after replaceAppName.
            val sorString = if (apiException != null && apiException.externalServiceName != null) {
                apiException.externalServiceName?.trim()
                        ?: ctx.getString(R.string.core_general_alert_error_sor).replaceAppName(ctx)
            } else {
                ctx.getString(R.string.core_general_alert_error_sor).replaceAppName(ctx)
            }
            result = TextUtils.replace(result, arrayOf("{{SOR}}"), arrayOf(sorString))
        }
        return result
    }

    private fun handleNetworkError(ctx: Context,
                           exception: ApiException): Error {
        // HTTP status routing works like this: 404 gives not found, 503 maintenance, 504 timeout,
        // any other 5xx the server error and everything else unknown.
        when (exception.httpStatusCode) {
            404 -> {
                return generateNotFoundError(ctx, exception)
            }
            503 -> {
                return generateMaintenanceError(ctx, exception)
            }
            504 -> {
                return generateTimeOutError(ctx, exception)
            }
            else -> {
                // HTTP_INTERNAL_ERROR is 500, so this range is 500 to 599. For example, 502 gives
                // the server error and 429 gives the unknown error.
                if (HttpURLConnection.HTTP_INTERNAL_ERROR <= exception.httpStatusCode && HttpURLConnection.HTTP_INTERNAL_ERROR + 99 >= exception.httpStatusCode) {
                    return generateServerError(ctx, exception)
                } else {
                    return generateUnknownError(ctx, exception)
                }
            }
        }
    }

    private fun generateServerError(ctx: Context,
                                    exception: ApiException): Error {
        return generateInternalServerError(ctx, exception)
    }

    /**
     * img is a var, so a receiver can change the image after resolution, while the texts and
     * exception stay fixed. Being a data class, two Errors are equal only when their exceptions
     * are equal as well.
     */
    data class Error(var img: Int,
                     val title: CharSequence,
                     val body: CharSequence,
                     val exception: ApiException)
}
