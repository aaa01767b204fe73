/*
 * Gives Koin a fresh stub user relations provider, with no dependencies taken from the scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.user.relation.StubUserRelationsProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Constructs a [StubUserRelationsProvider].
 */
internal object StubUserRelationsProviderFactory : Function2<Scope, DefinitionParameters, StubUserRelationsProvider> {
    /**
     * Both arguments are unused because the stub needs no constructor input.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StubUserRelationsProvider =
        StubUserRelationsProvider()
}
