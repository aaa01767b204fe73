/*
 * Builds a ModuleManager from the app context and SpencerConfig held by CoreProvider. Nothing is
 * resolved from the Koin scope, so it depends on no other definition.
 */
package co.galvania.android.core.di

import co.galvania.android.core.module.ModuleManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ModuleManagerDefinition(private val coreProvider: CoreProvider) : (Scope, DefinitionParameters) -> ModuleManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ModuleManager {
        return ModuleManager(coreProvider.appContext, coreProvider.spencerConfig)
    }
}
