/*
 * Declares the Koin bindings that TaskAssistantModule relies on. It binds a singleton
 * ITaskAssistantService created from a Retrofit instance bound elsewhere. It also binds a
 * singleton TaskAssistantDataManager exposed under ITaskAssistantDataManager.
 */
package co.galvania.android.rn.taskassistant

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.rn.taskassistant.api.ITaskAssistantDataManager
import co.galvania.android.rn.taskassistant.api.ITaskAssistantService
import co.galvania.android.rn.taskassistant.api.TaskAssistantDataManager

import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit2.Retrofit

class TaskAssistantModuleDI : ModuleDIProvider() {
    /**
     * The getter builds a new Koin Module on every access.
     */
    override val di: Module
        get() = module {
            single { get<Retrofit>().create(ITaskAssistantService::class.java) }
            // The cast makes Koin register this single under ITaskAssistantDataManager, the type
            // the module injects. Each get() resolves a constructor argument by type, and each of
            // those needs a binding when the singleton is first created.
            single { TaskAssistantDataManager(
                get(),
                get(),
                get()
            ) as ITaskAssistantDataManager }
        }
}
