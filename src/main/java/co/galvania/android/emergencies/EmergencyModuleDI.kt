/*
 * Registers EmergencyService as a Koin singleton built from the given context plus the FeedService
 * and IEmergencyService resolved from the container, and lists IEmergencyService as this module's
 * network interface.
 */
package co.galvania.android.emergencies

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.feed.FeedService
import co.galvania.android.emergencies.api.IEmergencyService
import org.koin.core.module.Module
import org.koin.dsl.module

class EmergencyModuleDI(val context: Context): ModuleDIProvider() {

    override val di: Module = module {
        single { EmergencyService(context, get<FeedService>(), get<IEmergencyService>()) }
    }

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf<Class<*>>(IEmergencyService::class.java)
    }
}
