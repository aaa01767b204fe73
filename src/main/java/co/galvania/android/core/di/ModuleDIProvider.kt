package co.galvania.android.core.di

import org.koin.core.module.Module
import org.koin.dsl.bind

abstract class ModuleDIProvider {

    protected abstract val di: Module

    open fun getNetworkInterfaces(): List<Class<*>> = emptyList()

    val moduleDSL: List<Module> by lazy {
        // Each interface in the list is registered on `di` as a single bound to its own type.
        // Override is allowed, so a later registration replaces an earlier one.
        getNetworkInterfaces()
            .filter {
                it.isInterface
            }
            .map {
                // This creates a new service, using the retrofit instance, for each interface type.
                // As this is a `single` there is only one instance for each interface.
                di.single<Any>(override = true, definition = NetworkInterfaceFactory(it)) bind (it.kotlin)
            }
            .toList()
        listOf(di)
    }
}
