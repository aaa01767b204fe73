/*
 * Builds a SettingsProvider with no arguments; as an object it keeps no reference to CoreProvider.
 */
package co.galvania.android.core.di

import co.galvania.android.core.settings.SettingsProvider

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsProviderDefinition : (Scope, DefinitionParameters) -> SettingsProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SettingsProvider()
}
