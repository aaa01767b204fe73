/*
 * Builds DeviceSettings on the private "device_settings" SharedPreferences file. Android returns
 * the same preferences instance for that name within a process, so every DeviceSettings shares one
 * store.
 */
package co.galvania.android.core.di

import android.content.Context

import co.galvania.android.core.storage.DeviceSettings

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class DeviceSettingsDefinition(private val outer: CoreProviderDi) : (Scope, DefinitionParameters) -> DeviceSettings {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        DeviceSettings(outer.provider.appContext.getSharedPreferences("device_settings", Context.MODE_PRIVATE))
}
