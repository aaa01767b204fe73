/*
 * Supplies the shift module's Koin definitions, a single ShiftDataManager built from the
 * IRNShiftService in the graph, and lists that service as its network interface.
 */
package co.galvania.android.rn.shift

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.rn.shift.api.IRNShiftService
import co.galvania.android.rn.shift.api.ShiftDataManager

import org.koin.core.module.Module
import org.koin.dsl.module

class ShiftModuleDI : ModuleDIProvider() {
    override val di: Module get() = module {
        single { ShiftDataManager(get<IRNShiftService>()) }
    }

    override fun getNetworkInterfaces(): List<Class<*>> =
            listOf(IRNShiftService::class.java)
}
