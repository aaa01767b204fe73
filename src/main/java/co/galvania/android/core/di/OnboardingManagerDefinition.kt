/*
 * Builds an OnboardingManager from the provider's version name and config, plus the DeviceSettings
 * resolved from the scope, which must be available there when this runs.
 */
package co.galvania.android.core.di

import co.galvania.android.core.onboarding.OnboardingManager
import co.galvania.android.core.storage.DeviceSettings

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class OnboardingManagerDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> OnboardingManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        OnboardingManager(outer.provider.versionName, scope.get<DeviceSettings>(), outer.provider.spencerConfig)
}
