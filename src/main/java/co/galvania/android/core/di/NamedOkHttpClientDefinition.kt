/*
 * Builds an OkHttpClient from the builder registered under the EXTERNAL_HTTP_CLIENT_BUILDER
 * qualifier, keeping it apart from the unqualified builder that OkHttpClientDefinition uses.
 */
package co.galvania.android.core.di

import okhttp3.OkHttpClient

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object NamedOkHttpClientDefinition : (Scope, DefinitionParameters) -> OkHttpClient {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
        return scope.get<OkHttpClient.Builder>(named(CoreProvider.EXTERNAL_HTTP_CLIENT_BUILDER)).build()
    }
}
