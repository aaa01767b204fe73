/*
 * Gives Koin the illness network interface class and one IllnessService built from it.
 */
package co.galvania.android.illness

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.illness.api.IllnessNetworkInterface
import co.galvania.android.illness.api.IllnessService

import org.koin.dsl.module

object IllnessModuleDI : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> =
        listOf(IllnessNetworkInterface::class.java)

    override val di = module {
        // single keeps one shared IllnessService instance.
        single {
            IllnessService(get<IllnessNetworkInterface>())
        }
    }
}
