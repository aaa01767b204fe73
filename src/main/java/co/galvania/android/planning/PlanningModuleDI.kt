/*
 * Adds two singleton bindings to Koin: an IPlanningService created by Retrofit, and a
 * PlanningProvider that is built from that service. getNetworkInterfaces reports the same service
 * interface to the framework.
 */
package co.galvania.android.planning

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.planning.api.IPlanningService

import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit2.Retrofit

class PlanningModuleDI : ModuleDIProvider() {
    override val di: Module = module {
        single {
            // Needs a Retrofit instance already bound in the Koin graph; if none is bound,
            // resolution fails the first time the service is requested.
            get<Retrofit>().create(IPlanningService::class.java)
        }

        // Replaces any IPlanningProvider registered elsewhere
        single<IPlanningProvider>(override = true) { PlanningProvider(get()) }
    }

    override fun getNetworkInterfaces(): List<Class<*>> = listOf(
        IPlanningService::class.java
    )
}
