/*
 * Builds an OkHttp client builder with a connection pool, connection specs, timeouts, a disk
 * cache, body logging in debug builds and one request interceptor. The interceptor splits traffic
 * by URL prefix. A request outside the configured base URL is re-sent, with no headers, through
 * the client registered as ExternalHttpClient. A request under the base URL gets token, language,
 * version, OS, vendor-id and default Accept headers, or an empty local 403 when a non-public path
 * has no token. A builder is returned rather than a built client, and scope lookups in the
 * interceptor run on each request, so the token is read when the request is sent.
 */
package co.galvania.android.core.di

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.authentication.config.SpencerIdentityConfig
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.utils.DeviceInfoUtils
import com.obravia.android.spencer.core.language.LocaleManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.ConnectionSpec
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/*
Creates the `OkHttpClient.Builder` instance.
 */
internal class OkHttpClientProvider(private val provider: CoreProvider) :
    (Scope, DefinitionParameters) -> OkHttpClient.Builder {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient.Builder {
        // Set offline cache of 30Mb
        val cache = Cache(provider.appContext.cacheDir, 30 * 1024 * 1024)

        // The logger is added before the custom interceptor, so it sees the request before the
        // headers below are added, and it logs whatever the later interceptor returns, including
        // the local 403.
        val logger = HttpLoggingInterceptor()
        if (provider.debug) {
            logger.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            logger.setLevel(HttpLoggingInterceptor.Level.NONE)
        }

        // Plain HTTP is allowed only in debug builds; in other builds only the configured specs
        // apply, so cleartext URLs fail to connect.
        var connectionSpecs = listOf(SpencerIdentityConfig.connectionSpecs)
        if (provider.debug) {
            connectionSpecs = connectionSpecs.plus(ConnectionSpec.CLEARTEXT)
        }

        // The pool keeps up to 40 idle connections for 5 minutes. One configured value is used in
        // seconds for connect, read and write, so a value of 30 gives each phase up to 30 seconds.
        return OkHttpClient.Builder()
            .connectionPool(ConnectionPool(40, 5, TimeUnit.MINUTES))
            .connectionSpecs(connectionSpecs)
            .connectTimeout(provider.spencerConfig.api.defaultTimeOutInterval, TimeUnit.SECONDS)
            .readTimeout(provider.spencerConfig.api.defaultTimeOutInterval, TimeUnit.SECONDS)
            .writeTimeout(provider.spencerConfig.api.defaultTimeOutInterval, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(logger)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()

                    // This is a plain string prefix check on the full URL, so a request to another
                    // host or over another scheme than the base URL takes the external path.
                    if (!request.url().toString()
                            .startsWith(provider.spencerConfig.api.baseUrl)
                    ) {
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this, "Request uri with from core http client -> ${request.url()}")
                        // The external client runs the call synchronously through the Firebase
                        // performance wrapper, and chain.proceed is never called. Because the
                        // headers are cleared, neither the caller's headers nor the ones added
                        // below are sent.
                        return FirebasePerfOkHttpClient.execute(
                            scope.get<OkHttpClient>(qualifier = named("ExternalHttpClient"))
                                .newCall(
                                    request.newBuilder().headers(Headers.of()).build()
                                )
                        )
                    }

                    // Add access token to requests
                    val builder = request.newBuilder()
                    // The token is resolved on every request, so a token refreshed in the
                    // Authenticator is used by the next call without rebuilding the client.
                    val accessToken = scope.get<Authenticator>().accessToken
                    val path = request.url().encodedPath()
                    // Only paths under /api/public/ may go out without a token. Any other request
                    // without an access token gets a locally built, empty 403 response and never
                    // reaches the network. Not 401, which would start the session-expired flow on
                    // the signed-out screens.
                    if (!path.startsWith("/api/public/") && accessToken.isNullOrEmpty()) {
                        val response = Response.Builder()
                            .networkResponse(null)
                            .request(chain.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(403)
                            .message("Forbidden")
                            .body(ResponseBody.create(null, ""))
                            .build()
                        return response
                    }
                    // addHeader appends to the copy of the original request, so a header of the
                    // same name set by the caller is kept next to the new one.
                    builder.addHeader("Authorization", "Bearer $accessToken")

                    // Add language header
                    builder.addHeader(
                        "Accept-Language",
                        scope.get<LocaleManager>().fetchPreferredLocale().toLanguageTag()
                    )

                    // Add custom headers with app version and device info
                    builder.addHeader("x-spencer-version", provider.versionName)
                    builder.addHeader("x-spencer-os", "android")
                    builder.addHeader(
                        "x-spencer-vendor-id",
                        DeviceInfoUtils.getVendorId().toString()
                    )

                    // A default Accept is added only when the caller sent none, so an explicit
                    // Accept value reaches the server unchanged.
                    if (request.headers().values("Accept").isEmpty()) {
                        builder.addHeader("Accept", "application/json")
                    }

                    // Only the rebuilt request goes on down the chain, so the cache and the
                    // network see the added headers.
                    return chain.proceed(builder.build())
                }
            })
    }
}
