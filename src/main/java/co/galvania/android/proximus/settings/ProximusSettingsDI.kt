/*
 * Registers the settings service interface for network setup and binds the settings data manager
 * as a Koin singleton.
 */
package co.galvania.android.proximus.settings

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.proximus.settings.api.IProximusSettingsDataManager
import co.galvania.android.proximus.settings.api.IProximusSettingsService
import co.galvania.android.proximus.settings.api.ProximusSettingsDataManager
import org.koin.core.module.Module
import org.koin.dsl.module

class ProximusSettingsDI : ModuleDIProvider(){
    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(IProximusSettingsService::class.java)
    }

    override val di: Module = module {
        // A single instance is shared, and both constructor arguments are resolved by type from
        // the Koin graph when it is first created.
        single<IProximusSettingsDataManager> { ProximusSettingsDataManager(get(), get()) }

    }

}
