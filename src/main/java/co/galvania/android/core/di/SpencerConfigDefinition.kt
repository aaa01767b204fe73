/*
 * Hands out the provider's own SpencerConfig, so each resolution returns the same object
 * CoreProvider was constructed with.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.config.SpencerConfig

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SpencerConfigDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> SpencerConfig {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = outer.provider.spencerConfig
}
