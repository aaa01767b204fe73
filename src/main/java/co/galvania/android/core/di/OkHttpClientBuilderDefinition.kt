/*
 * Creates the OkHttpClient.Builder that OkHttpClientDefinition builds from: a disk cache in the
 * app cache directory, connect, read and write timeouts taken from the config's API settings in
 * seconds, and basic request logging. It returns the builder rather than a client, so callers can
 * still add settings before build().
 */
package co.galvania.android.core.di

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class OkHttpClientBuilderDefinition(private val outer: CoreProviderDi) :
    (Scope, DefinitionParameters) -> OkHttpClient.Builder {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient.Builder {
        // 30 * 1024 * 1024 = 31,457,280 bytes, or 30 MiB; the L keeps the product a Long, as Cache
        // expects.
        val cacheSize = 30 * 1024 * 1024L
        val cache = Cache(outer.provider.appContext.cacheDir, cacheSize)
        return OkHttpClient.Builder()
            .connectTimeout(
                outer.provider.spencerConfig.api.defaultTimeOutInterval,
                TimeUnit.SECONDS
            )
            .readTimeout(outer.provider.spencerConfig.api.defaultTimeOutInterval, TimeUnit.SECONDS)
            .writeTimeout(outer.provider.spencerConfig.api.defaultTimeOutInterval, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
    }
}
