/*
 * Supplies the survey module's Koin definitions and its network interface list to the host's
 * dependency injection.
 */
package co.galvania.android.survey

import android.content.Context

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.survey.api.ISurveySyncService
import co.galvania.android.survey.api.SurveySyncService

import org.koin.core.module.Module
import org.koin.dsl.module

class SurveyModuleDI(private val context: Context) : ModuleDIProvider() {

    override val di = module {
        // One shared SurveySyncService with its constructor argument resolved from the graph;
        // SurveyModule injects this instance.
        single{ SurveySyncService(get()) }
    }

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(ISurveySyncService::class.java)
    }
}
