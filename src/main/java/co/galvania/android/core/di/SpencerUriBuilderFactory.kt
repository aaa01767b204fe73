/*
 * Creates the URI builder for Koin from the routing scheme that SpencerConfig reads through the
 * application context held by the injected CoreProvider.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds `SpencerUriBuilder` with the routing scheme read from `SpencerConfig`.
 */
internal class SpencerUriBuilderFactory(private val provider: CoreProvider) :
    Function2<Scope, DefinitionParameters, SpencerUriBuilder> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerUriBuilder {
        // Nothing is taken from the Koin scope or parameters; the provider's appContext must be
        // available when this runs.
        return SpencerUriBuilder(SpencerConfig.getRoutingScheme(provider.appContext))
    }
}
