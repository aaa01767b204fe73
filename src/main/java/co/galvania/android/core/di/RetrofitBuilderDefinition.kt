/*
 * Sets up a Retrofit.Builder that reads and writes JSON through a Gson with custom adapters. It
 * sends calls through the unqualified OkHttpClient from the scope, targets the configured base URL
 * and returns RxJava2 types. Callers still call build() and create their service interfaces.
 */
package co.galvania.android.core.di

import co.galvania.android.core.api.hateoas.HateoasPropertyProxyDeserializer
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.api.parsing.GsonUTCTimeAdapter
import co.galvania.android.core.api.parsing.SpencerGsonConverterFactory
import co.galvania.android.core.api.parsing.SpencerGsonStringConverterFactory

import com.obravia.android.spencer.core.utils.date.DateTimeConverter

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.sql.Time

import okhttp3.OkHttpClient

import org.joda.time.DateTime
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import retrofit2.Retrofit

internal class RetrofitBuilderDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> Retrofit.Builder {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit.Builder {
        // The same Gson, with adapters for DateTime, java.sql.Time and HateosPropertyProxy, feeds
        // both converter factories below.
        val gson = GsonBuilder().apply {
            registerTypeAdapter(DateTime::class.java, DateTimeConverter())
            registerTypeAdapter(Time::class.java, GsonUTCTimeAdapter())
            registerTypeAdapter(HateosPropertyProxy::class.java, HateoasPropertyProxyDeserializer())
        }.create()
        // validateEagerly(true) makes create() check every service method at once, so a bad
        // annotation fails at creation, not on first call. Retrofit asks converter factories in
        // the order they were added, so the Spencer Gson factory gets first pick.
        return Retrofit.Builder().validateEagerly(true)
            .client(scope.get<OkHttpClient>())
            .baseUrl(outer.provider.spencerConfig.api.baseUrl)
            .addConverterFactory(SpencerGsonConverterFactory(gson))
            .addConverterFactory(SpencerGsonStringConverterFactory(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }
}
