/*
 * Registers the news module's singletons with Koin and reports INewsService as the one network
 * interface class this provider exposes.
 */
package co.galvania.android.news

import android.content.Context
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.news.api.INewsService
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.search.NewsSearchProvider
import org.koin.dsl.module

class NewsModuleDI(val context: Context, val newsConfig: ModuleConfig?) : ModuleDIProvider() {
    override val di = module {
        // The four get() calls resolve from the Koin graph, and a null config falls back to
        // ModuleConfig.EMPTY, so NewsService never receives null.
        single<NewsService> { NewsService(context, get(), get(), get(), newsConfig ?: ModuleConfig.EMPTY, get()) }
        single<NewsSearchProvider> { NewsSearchProvider("module_companynews") }
        single<ISchedulersProvider> { SchedulersProvider() }
    }

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf<Class<*>>(INewsService::class.java)
    }
}
