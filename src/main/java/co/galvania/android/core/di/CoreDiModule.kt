/*
 * Registers the app's core services as Koin singleton definitions and builds most of them from the
 * Android context held by CoreProvider. CoreDiModule is a function object: a caller hands it a
 * Module, and invoke fills that module with definitions. Each definition creates one shared
 * instance the first time it is resolved, except the key provider, which is marked createdAtStart.
 * Two separate OkHttp builder-and-client pairs are declared, a default one and a named external
 * one. The shared Retrofit instance is built on the default client, and several interfaces are
 * bound to classes named Stub.
 */
package co.galvania.android.core.di

import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.authentication.data.storage.KeyProvider
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.managers.AggregatedConfigManager
import co.galvania.android.core.analytic.AnalyticsCustomDimensionHandler
import co.galvania.android.core.analytic.AnalyticsEnvironmentV2
import co.galvania.android.core.analytic.SpencerAbsensesAnalytics
import co.galvania.android.core.analytic.SpencerAnalyticsEnvironment
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerDelhaizeMyDayAnalytics
import co.galvania.android.core.analytic.SpencerDocumentLibraryAnalytics
import co.galvania.android.core.analytic.SpencerEmergenciesAnalytics
import co.galvania.android.core.analytic.SpencerHomeAnalytics
import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics
import co.galvania.android.core.analytic.SpencerLunchAnalytics
import co.galvania.android.core.analytic.SpencerMessagingAnalytics
import co.galvania.android.core.analytic.SpencerMyShiftAnalytics
import co.galvania.android.core.analytic.SpencerMyTeamAnalytics
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.analytic.SpencerOrgChartAnalytics
import co.galvania.android.core.analytic.SpencerTaskAssistantAnalytics
import co.galvania.android.core.analytic.SpencerWeatherAnalytics
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.authentication.authenticator.SPAuthenticator
import co.galvania.android.core.availability.IUserAvailabilityProvider
import co.galvania.android.core.availability.StubUserAvailabilityProvider
import co.galvania.android.core.badging.UserDetailBadgingSystem
import co.galvania.android.core.connectivity.ConnectivityMonitor
import co.galvania.android.core.error.view.FabricCredentialProvider
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.feed.SpencerSyncManager
import co.galvania.android.core.forms.FormsProvider
import co.galvania.android.core.getstream.GetStreamService
import co.galvania.android.core.getstream.api.GetStreamApiService
import co.galvania.android.core.getstream.api.StreamFileUploaderService
import co.galvania.android.core.measurements.EventHubManager
import co.galvania.android.core.measurements.RESTEventHubManager
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.notification.NotificationManager
import co.galvania.android.core.onboarding.OnboardingManager
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.push.SnsPushService
import co.galvania.android.core.search.SearchProvider
import co.galvania.android.core.settings.SettingsProvider
import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.storage.DeviceSettings
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.storage.SessionSettings
import co.galvania.android.core.storage.UserSettings
import co.galvania.android.core.storage.dataManager.StorageDataManager
import co.galvania.android.core.tutorial.swipe.TutorialService
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.core.user.detail.search.StubUserSearchProvider
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.core.user.planning.StubPlanningProvider
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.core.user.relation.StubUserRelationsProvider
import co.galvania.android.core.version.UpdateManager
import co.galvania.android.core.version.VersionService
import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.DatabaseManager
import com.obravia.android.spencer.core.data.card.DbCardRepo
import com.obravia.android.spencer.core.data.provider.ContextProvider
import com.obravia.android.spencer.core.feed.NativeFeedService
import com.obravia.android.spencer.core.intake.IntakeService
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.IPushService
import com.obravia.android.spencer.core.push.PushManager
import com.obravia.android.spencer.core.push.PushService
import com.obravia.android.spencer.core.user.UserProvider

import okhttp3.OkHttpClient

import org.koin.core.module.Module
import org.koin.core.qualifier.named

import retrofit2.Retrofit

/**
 * Because it implements (Module) -> Unit, an instance can be passed wherever a function taking a
 * Module is expected. The captured CoreProvider is only read later, inside the definition lambdas.
 */
internal class CoreDiModule(private val provider: CoreProvider) : (Module) -> Unit {

    /**
     * Only records definitions and instantiates nothing itself. Each lambda below runs when its
     * type is first requested from Koin, and every later request gets the same instance.
     */
    override fun invoke(module: Module) {
        // with(module) lets the bare single calls below resolve against the supplied Module's
        // member functions.
        with(module) {
            // provider.context is read inside the lambda, so its value is taken at first
            // resolution rather than when invoke runs.
            single<SpencerConfig> { SpencerConfig(provider.context) }
            single<Authenticator> { SPAuthenticator(provider.context) }
            single<LifeCycleManager> { LifeCycleManager(provider.context) }
            single<ModuleManager> { ModuleManager(provider.context) }
            single<FormsProvider> { FormsProvider() }
            single<SpencerUriBuilder> { SpencerUriBuilder(provider.context) }
            single<SpencerPicasso> { SpencerPicasso(provider.context) }
            single<RouteManager> { RouteManager() }
            // The default builder is a singleton of its own, so other code can fetch it and add
            // interceptors or timeouts. That must happen before anything first resolves
            // OkHttpClient, because the client is built once in the next definition and later
            // builder changes do not reach it.
            single<OkHttpClient.Builder> { OkHttpClient.Builder() }
            single<OkHttpClient> { get<OkHttpClient.Builder>().build() }
            // The qualifier string must match the one used when resolving. An unqualified
            // get<OkHttpClient.Builder>() returns the builder from the earlier definition, not
            // this one, so the two clients are configured independently.
            single<OkHttpClient.Builder>(named("ExternalHttpClientBuilder")) { OkHttpClient.Builder() }
            // Resolving this client builds from the external builder only, so settings placed on
            // the default builder never apply here.
            single<OkHttpClient>(named("ExternalHttpClient")) { get<OkHttpClient.Builder>(named("ExternalHttpClientBuilder")).build() }
            single<WorkFlowNavigator> { WorkFlowNavigator() }
            single<DeviceSettings> { DeviceSettings(provider.context) }
            single<SettingsProvider> { SettingsProvider() }
            single<ConnectivityMonitor> { ConnectivityMonitor() }
            single<PermissionManager> { PermissionManager() }
            single<OnboardingManager> { OnboardingManager(provider.context) }
            // Created eagerly when the module is loaded
            single<IKeyProvider>(createdAtStart = true) { KeyProvider(provider.context) }
            // The untyped get() is inferred as OkHttpClient from client's parameter and carries no
            // qualifier, so Retrofit always uses the default client, never the external one.
            // Resolving this builder therefore also builds the default client. No base URL is set
            // here, and Retrofit's build throws IllegalStateException without one, so the URL has
            // to be added to this shared builder before Retrofit is first resolved.
            single<Retrofit.Builder> { Retrofit.Builder().client(get()) }
            // Built once from the shared builder. Converters or URLs added to the builder after
            // this first resolution are not reflected in the Retrofit instance.
            single<Retrofit> { get<Retrofit.Builder>().build() }
            single<UserSettings> { UserSettings() }
            single<UserProvider> { UserProvider(provider.context) }
            single<DatabaseManager> { DatabaseManager(provider.context) }
            single<DbCardRepo> { DbCardRepo() }
            // Only FeedService is bound by this definition, so requesting NativeFeedService by its
            // own type does not resolve from it.
            single<FeedService> { NativeFeedService() }
            single<GetStreamApiService> { GetStreamApiService(provider.context) }
            single<StreamFileUploaderService> { StreamFileUploaderService() }
            single<GetStreamService> { GetStreamService() }
            single<SpencerSyncManager> { SpencerSyncManager() }
            single<IntakeService> { IntakeService() }
            single<SnsPushService> { SnsPushService(provider.context) }
            // IPushService resolves to PushService, while SnsPushService and PushManager above and
            // below are distinct singletons with their own instances.
            single<IPushService> { PushService(provider.context) }
            single<PushManager> { PushManager(provider.context) }
            single<NotificationManager> { NotificationManager(provider.context) }
            single<SearchProvider> { SearchProvider(provider.context) }
            // Koin identifies definitions by class, so the type arguments do not distinguish
            // entries: a request for MemoryCache with other type arguments gets this same
            // String-to-Any cache.
            single<MemoryCache<String, Any>> { MemoryCache<String, Any>() }
            single<SpencerAnalyticsEnvironment> { SpencerAnalyticsEnvironment(provider.context) }
            single<AnalyticsEnvironmentV2> { AnalyticsEnvironmentV2(provider.context) }
            single<AnalyticsCustomDimensionHandler> { AnalyticsCustomDimensionHandler(provider.context) }
            // The feature analytics classes from here to the weather one take no constructor
            // arguments, and each is created independently on its first request.
            single<SpencerCoreAnalytics> { SpencerCoreAnalytics() }
            single<SpencerAbsensesAnalytics> { SpencerAbsensesAnalytics() }
            single<SpencerHomeAnalytics> { SpencerHomeAnalytics() }
            single<SpencerDelhaizeMyDayAnalytics> { SpencerDelhaizeMyDayAnalytics() }
            single<SpencerDocumentLibraryAnalytics> { SpencerDocumentLibraryAnalytics() }
            single<SpencerEmergenciesAnalytics> { SpencerEmergenciesAnalytics() }
            single<SpencerLinkLibraryAnalytics> { SpencerLinkLibraryAnalytics() }
            single<SpencerLunchAnalytics> { SpencerLunchAnalytics() }
            single<SpencerMessagingAnalytics> { SpencerMessagingAnalytics() }
            single<SpencerMyShiftAnalytics> { SpencerMyShiftAnalytics() }
            single<SpencerMyTeamAnalytics> { SpencerMyTeamAnalytics() }
            single<SpencerNewsAnalytics> { SpencerNewsAnalytics() }
            single<SpencerOrgChartAnalytics> { SpencerOrgChartAnalytics() }
            single<SpencerTaskAssistantAnalytics> { SpencerTaskAssistantAnalytics() }
            single<SpencerWeatherAnalytics> { SpencerWeatherAnalytics() }
            single<TimeKeeper> { TimeKeeper() }
            single<TutorialService> { TutorialService() }
            // Resolving IUserSearchProvider or IUserRelationsProvider from this module yields the
            // Stub classes. Their concrete types are not bound, so they can only be requested
            // through the interfaces.
            single<IUserSearchProvider> { StubUserSearchProvider() }
            single<IUserRelationsProvider> { StubUserRelationsProvider() }
            single<SitesProvider> { SitesProvider() }
            single<VersionService> { VersionService() }
            // UpdateManager takes the context while VersionService takes nothing, and the two are
            // separate singletons resolved independently.
            single<UpdateManager> { UpdateManager(provider.context) }
            single<HateoasInliner> { HateoasInliner() }
            single<UserDetailBadgingSystem> { UserDetailBadgingSystem() }
            single<LocaleManager> { LocaleManager(provider.context) }
            single<FabricCredentialProvider> { FabricCredentialProvider() }
            single<SessionSettings> { SessionSettings(provider.context) }
            // Like the search and relations bindings, planning and availability resolve to the
            // Stub classes and are reachable only through their interfaces.
            single<IPlanningProvider> { StubPlanningProvider() }
            single<IUserAvailabilityProvider> { StubUserAvailabilityProvider() }
            single<ContextProvider> { ContextProvider() }
            single<StorageDataManager> { StorageDataManager(provider.context) }
            // AggregatedConfig is bound to AggregatedConfigManager under the interface type only,
            // so a request for AggregatedConfigManager itself does not resolve from this
            // definition.
            single<AggregatedConfig> { AggregatedConfigManager(provider.context) }
            // EventHubManager resolves to the REST-based implementation, which is created with the
            // context on its first request.
            single<EventHubManager> { RESTEventHubManager(provider.context) }
            single<PublicConfigService> { PublicConfigService(provider.context) }
        }
    }
}
