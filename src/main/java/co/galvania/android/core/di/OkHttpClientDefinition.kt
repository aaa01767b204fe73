/*
 * Builds an OkHttpClient from the unqualified OkHttpClient.Builder in the scope;
 * RetrofitBuilderDefinition resolves the unqualified client as its own.
 */
package co.galvania.android.core.di

import okhttp3.OkHttpClient

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : (Scope, DefinitionParameters) -> OkHttpClient {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
        return scope.get<OkHttpClient.Builder>().build()
    }
}
