/*
 * Holds the app context, debug flag, config and version name that the core Koin definitions read,
 * and exposes them as one Koin module plus a list of network interface classes. CoreProviderDi
 * fills in the module body. It is handed this provider, so the definition classes reach these
 * values through outer.provider instead of through the scope.
 */
package co.galvania.android.core.di

import android.content.Context

import co.galvania.android.core.aggregatedconfig.api.AggregatedConfigApi
import co.galvania.android.core.app.publicconfig.PublicConfigNetworkInterface
import co.galvania.android.core.forms.api.IFormApiService
import co.galvania.android.core.measurements.api.MeasurementsNetworkInterface
import co.galvania.android.core.media.MediaService
import co.galvania.android.core.search.api.SearchApiService
import co.galvania.android.core.sites.api.ISiteApiService
import co.galvania.android.core.spencerpicasso.IPicassoService
import co.galvania.android.core.storage.dataManager.StorageDataManagerNetwork
import co.galvania.android.core.version.api.IVersionService

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.api.IPushApiService
import com.obravia.android.spencer.core.user.api.IUserService

import org.koin.core.module.Module
import org.koin.dsl.module

class CoreProvider(
    val appContext: Context,
    val debug: Boolean,
    val spencerConfig: SpencerConfig,
    val versionName: String,
) : ModuleDIProvider() {

    /**
     * Keep this above di: Kotlin runs property initializers in declaration order, and di's module
     * block calls into this field.
     */
    private val coreProviderDi = CoreProviderDi(this)

    override val di: Module = module { coreProviderDi.init(this) }

    /**
     * Returns twelve class objects and creates nothing; no implementation of these interfaces is
     * built here.
     */
    override fun getNetworkInterfaces(): List<Class<*>> = listOf(
            IPicassoService::class.java,
            IFormApiService::class.java,
            IUserService::class.java,
            IPushApiService::class.java,
            IVersionService::class.java,
            ISiteApiService::class.java,
            SearchApiService::class.java,
            StorageDataManagerNetwork::class.java,
            MediaService::class.java,
            AggregatedConfigApi::class.java,
            MeasurementsNetworkInterface::class.java,
            PublicConfigNetworkInterface::class.java,
        )

    /**
     * Qualifier names. NamedOkHttpClientDefinition looks up its builder by
     * EXTERNAL_HTTP_CLIENT_BUILDER, so a renamed value must match wherever that builder is
     * registered.
     */
    companion object {
        const val EXTERNAL_HTTP_CLIENT_BUILDER = "ExternalHttpClientBuilder"
        const val EXTERNAL_HTTP_CLIENT = "ExternalHttpClient"
    }
}
