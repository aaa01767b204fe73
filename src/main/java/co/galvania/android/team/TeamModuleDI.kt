/*
 * Builds, lazily and once per provider, a Koin module that registers a single TeamService. The
 * service gets the app context, three dependencies that Koin resolves when the service is created,
 * and the module config, or ModuleConfig.EMPTY when the config is null.
 */
package co.galvania.android.team

import android.content.Context

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.ModuleConfig

import org.koin.core.module.Module
import org.koin.dsl.module

class TeamModuleDI(private val context: Context, private val moduleConfig: ModuleConfig?) : ModuleDIProvider() {
    override val di: Module by lazy {
        module {
            single {
                TeamService(
                        context,
                        get(),
                        get(),
                        get(),
                        moduleConfig = moduleConfig ?: ModuleConfig.EMPTY
                )
            }
        }
    }
}
