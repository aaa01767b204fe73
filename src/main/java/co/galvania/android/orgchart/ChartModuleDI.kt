/*
 * Declares the Koin bindings for the org chart: one shared ChartViewModel built from the
 * UserProvider and IUserRelationsProvider found in the container, which ChartModule fetches
 * lazily.
 */
package co.galvania.android.orgchart

import android.content.Context

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel

import com.obravia.android.spencer.core.user.UserProvider

import org.koin.dsl.module

/**
 * Dependency Injection for Org Chart
 *
 */
class ChartModuleDI(private val context: Context, private val moduleConfig: ModuleConfig?) :
    ModuleDIProvider() {

    override val di = module {
        single { ChartViewModel(get<UserProvider>(), get<IUserRelationsProvider>()) }
    }
}
