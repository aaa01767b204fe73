/*
 * Gives Koin a fresh stub user search provider, with no dependencies taken from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.user.detail.search.StubUserSearchProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Constructs a [StubUserSearchProvider].
 */
internal object StubUserSearchProviderFactory : Function2<Scope, DefinitionParameters, StubUserSearchProvider> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StubUserSearchProvider {
        // The scope and parameters are ignored since the stub takes no constructor arguments.
        return StubUserSearchProvider()
    }
}
