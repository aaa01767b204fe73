/*
 * Registers ShiftNextService as a Koin singleton and lists ShiftNextNetworkInterface as this
 * module's network interface class.
 */
package co.galvania.android.shiftnext

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.shiftnext.api.ShiftNextNetworkInterface
import co.galvania.android.shiftnext.api.ShiftNextService
import org.koin.core.module.Module
import org.koin.dsl.module

object ShiftNextDI : ModuleDIProvider() {

    // Built once and handed out on every read of di
    override val di = module {
        // get() resolves the service's constructor argument from Koin by type, so some loaded
        // module must provide that type.
        single<ShiftNextService> { ShiftNextService(get()) }
    }

    public override fun getNetworkInterfaces(): List<Class<*>> = listOf(
        ShiftNextNetworkInterface::class.java
    )
}
