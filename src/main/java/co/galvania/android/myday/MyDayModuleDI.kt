/*
 * Registers My Day sync services as Koin singletons and lists the network service interface to
 * provide.
 */
package co.galvania.android.myday

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.myday.api.IMyDayService
import co.galvania.android.myday.api.MyDayCategoriesSyncService
import co.galvania.android.myday.api.MyDaySyncService
import org.koin.core.module.Module
import org.koin.dsl.module

class MyDayModuleDI(private val context: Context) : ModuleDIProvider() {
    override fun getNetworkInterfaces(): List<Class<*>> = listOf(IMyDayService::class.java)

    override val di: Module = module {
        // Each get() resolves the remaining constructor argument from Koin when the singleton is
        // first requested.
        single { MyDaySyncService(context, get()) }
        single { MyDayCategoriesSyncService(get()) }
    }
}
