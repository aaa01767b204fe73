/*
 * Registers a Koin module with one shared ExtensionFrameworkService built from an
 * ExtensionFrameworkNetworkInterface, and reports that interface class through
 * getNetworkInterfaces.
 */
package co.galvania.android.extensionframework

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.extensionframework.api.ExtensionFrameworkNetworkInterface
import co.galvania.android.extensionframework.api.ExtensionFrameworkService
import org.koin.core.module.Module
import org.koin.dsl.module

object ExtensionFrameworkDI : ModuleDIProvider() {

    override val di = module {
        single {
            // get throws if no ExtensionFrameworkNetworkInterface binding exists when the service
            // is first resolved.
            ExtensionFrameworkService(get<ExtensionFrameworkNetworkInterface>())
        }
    }

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(ExtensionFrameworkNetworkInterface::class.java)
    }

}
