/*
 * Builds a KeyProvider from the application context held by CoreProvider; the scope and definition
 * parameters are not consulted.
 */
package co.galvania.android.core.di

import co.galvania.android.authentication.data.storage.KeyProvider

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class KeyProviderDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> KeyProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        KeyProvider(outer.provider.appContext)
}
