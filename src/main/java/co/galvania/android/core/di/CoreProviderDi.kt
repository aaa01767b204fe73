/*
 * Wraps a CoreProvider and registers the core services as Koin singletons in the module passed to
 * init. Each single binds one definition to the type callers ask Koin for. A definition gets this
 * holder, the bare provider, or no argument, and in the last case it relies only on the Scope it
 * runs in. Definitions that implement the JVM Function2 interface pass through the private
 * asDefinition adapter, which turns a (scope, params) call into Koin's receiver form. The two type
 * aliases give the same holder the other names its definitions are written against.
 */
package co.galvania.android.core.di

import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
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
import co.galvania.android.core.availability.IUserAvailabilityProvider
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
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.core.version.UpdateManager
import co.galvania.android.core.version.VersionService
import co.galvania.android.core.workflow.WorkFlowNavigator

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.DatabaseManager
import com.obravia.android.spencer.core.data.card.DbCardRepo
import com.obravia.android.spencer.core.data.provider.ContextProvider
import com.obravia.android.spencer.core.intake.IntakeService
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.IPushService
import com.obravia.android.spencer.core.push.PushManager
import com.obravia.android.spencer.core.user.UserProvider

import okhttp3.OkHttpClient

import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import retrofit2.Retrofit

/**
 * The definitions in this package read the [CoreProvider] through this holder, under the names
 * CoreProviderDi, [CoreDi] and [CoreProviderModule].
 */
class CoreProviderDi(val provider: CoreProvider) {

    /**
     * Returns the constructor's provider itself, never a new instance, so the holder seen under
     * all three alias names carries one CoreProvider.
     */
    val coreProvider: CoreProvider
        get() = provider

    /**
     * Registers every core definition in [module]. Interfaces are registered under the type callers
     * ask for (Authenticator, FeedService, IPushService …), so a module DI can replace one with
     * `override = true`.
     */
    fun init(module: Module): Unit = with(module) {
        // Koin builds a single on its first request, not in the order written here, so a
        // definition may depend on a type registered further down; only createdAtStart changes
        // when one is built.
        single<SpencerConfig>(definition = SpencerConfigDefinition(this@CoreProviderDi))
        single<Authenticator>(definition = SPAuthenticatorDefinition(this@CoreProviderDi))
        single<LifeCycleManager>(definition = LifeCycleManagerDefinition(this@CoreProviderDi))
        // ModuleManager, SpencerUriBuilder, the push, notification and search services and the
        // three analytics setups below receive the bare CoreProvider. Every other definition that
        // takes an argument receives this holder instead.
        single<ModuleManager>(definition = ModuleManagerDefinition(provider))
        // A definition passed without a constructor call takes nothing from this holder; whatever
        // it needs must come from the Scope or the definition parameters.
        single<RouteManager>(definition = RouteManagerProvider)
        single<SpencerUriBuilder>(definition = SpencerUriBuilderFactory(provider))
        single<WorkFlowNavigator>(definition = WorkFlowNavigatorDefinition)

        // Two OkHttpClient.Builder and two OkHttpClient registrations coexist only because the
        // second pair carries a qualifier. An unqualified get returns this first pair, and a get
        // with the matching name returns the second.
        single<OkHttpClient.Builder>(definition = OkHttpClientProvider(provider))
        single<OkHttpClient>(definition = OkHttpClientDefinition)
        // Calls to other hosts go through this pair, without the base-URL headers.
        single<OkHttpClient.Builder>(named(CoreProvider.EXTERNAL_HTTP_CLIENT_BUILDER), definition = OkHttpClientBuilderDefinition(this@CoreProviderDi))
        single<OkHttpClient>(named(CoreProvider.EXTERNAL_HTTP_CLIENT), definition = NamedOkHttpClientDefinition)
        single<Retrofit.Builder>(definition = RetrofitBuilderDefinition(this@CoreProviderDi))
        single<Retrofit>(definition = RetrofitDefinition)

        // createdAtStart makes Koin build the key provider when it starts instead of on first
        // request. It is the only eager definition in this list, so a failure in
        // KeyProviderDefinition shows at startup rather than at first use.
        single<IKeyProvider>(createdAtStart = true, definition = KeyProviderDefinition(this@CoreProviderDi))
        // The settings holders, onboarding and the user provider receive this holder, so they can
        // reach the CoreProvider under any of its three names.
        single<DeviceSettings>(definition = DeviceSettingsDefinition(this@CoreProviderDi))
        // asDefinition marks the definitions written as Function2 implementations; the others
        // already have Koin's function type and are passed as they are.
        single<SessionSettings>(definition = SessionSettingsDefinition(this@CoreProviderDi).asDefinition())
        single<UserSettings>(definition = UserSettingsDefinition)
        single<OnboardingManager>(definition = OnboardingManagerDefinition(this@CoreProviderDi))
        single<UserProvider>(definition = UserProviderDefinition(this@CoreProviderDi))
        single<DatabaseManager>(definition = DatabaseManagerDefinition(this@CoreProviderDi))
        single<DbCardRepo>(definition = DbCardRepoDefinition)
        single<FeedService>(definition = NativeFeedServiceDefinition)
        single<GetStreamApiService>(definition = GetStreamApiServiceDefinition(this@CoreProviderDi))
        single<GetStreamService>(definition = GetStreamServiceDefinition)
        single<StreamFileUploaderService>(definition = StreamFileUploaderServiceDefinition)
        single<SpencerSyncManager>(definition = SpencerSyncManagerDefinition)
        single<IntakeService>(definition = IntakeServiceDefinition)
        single<SnsPushService>(definition = SnsPushServiceDefinition(this@CoreProviderDi))
        single<IPushService>(definition = PushServiceDefinition(provider))
        single<PushManager>(definition = PushManagerDefinition(provider))
        single<NotificationManager>(definition = NotificationManagerDefinition(provider))
        single<SearchProvider>(definition = SearchProviderDefinition(provider))
        single<SitesProvider>(definition = SitesProviderDefinition.asDefinition())
        single<FormsProvider>(definition = FormsProviderFactory)
        single<SettingsProvider>(definition = SettingsProviderDefinition)
        single<PermissionManager>(definition = PermissionManagerDefinition)
        single<ConnectivityMonitor>(definition = ConnectivityMonitorDefinition)
        // Koin keys a definition by class, not by its type arguments, so this is the one
        // unqualified MemoryCache any caller gets, whatever arguments it asks for.
        single<MemoryCache<String, Any>>(definition = MemoryCacheDefinition)

        single<AnalyticsEnvironmentV2>(definition = AnalyticsEnvironmentV2Definition(provider))
        single<SpencerAnalyticsEnvironment>(definition = SpencerAnalyticsEnvironmentDefinition(provider))
        single<AnalyticsCustomDimensionHandler>(definition = AnalyticsCustomDimensionHandlerDefinition(provider))
        // Each analytics type gets its own singleton. The per-area ones from here to TimeKeeper
        // take no argument, so whatever they share can only come through the Scope.
        single<SpencerCoreAnalytics>(definition = SpencerCoreAnalyticsDefinition)
        single<SpencerAbsensesAnalytics>(definition = SpencerAbsensesAnalyticsDefinition)
        single<SpencerHomeAnalytics>(definition = SpencerHomeAnalyticsDefinition)
        single<SpencerDelhaizeMyDayAnalytics>(definition = SpencerDelhaizeMyDayAnalyticsDefinition)
        single<SpencerDocumentLibraryAnalytics>(definition = SpencerDocumentLibraryAnalyticsDefinition)
        single<SpencerEmergenciesAnalytics>(definition = EmergenciesAnalyticsProvider)
        single<SpencerLinkLibraryAnalytics>(definition = LinkLibraryAnalyticsProvider)
        single<SpencerLunchAnalytics>(definition = LunchAnalyticsProvider)
        single<SpencerMessagingAnalytics>(definition = MessagingAnalyticsProvider)
        single<SpencerMyShiftAnalytics>(definition = MyShiftAnalyticsProvider)
        single<SpencerMyTeamAnalytics>(definition = MyTeamAnalyticsProvider)
        single<SpencerNewsAnalytics>(definition = NewsAnalyticsProvider)
        single<SpencerOrgChartAnalytics>(definition = OrgChartAnalyticsProvider)
        single<SpencerTaskAssistantAnalytics>(definition = TaskAssistantAnalyticsProvider)
        single<SpencerWeatherAnalytics>(definition = WeatherAnalyticsProvider)
        single<TimeKeeper>(definition = TimeKeeperFactory)
        // The type argument is nullable, which lets TutorialServiceFactory's result type include
        // null.
        single<TutorialService?>(definition = TutorialServiceFactory)

        // Stubs until a module DI overrides them.
        single<IUserSearchProvider>(definition = StubUserSearchProviderFactory)
        single<IUserRelationsProvider>(definition = StubUserRelationsProviderFactory)
        // The planning and availability stubs go through asDefinition, while the search and
        // relations stubs do not. An override must be registered under exactly these interface
        // types to replace them.
        single<IPlanningProvider>(definition = StubPlanningProviderDefinition.asDefinition())
        single<IUserAvailabilityProvider>(definition = StubUserAvailabilityProviderDefinition.asDefinition())

        // Every definition from here to the end is a Function2 implementation adapted by
        // asDefinition. A new one written as a Koin function type would not need the call.
        single<VersionService>(definition = VersionServiceDefinition.asDefinition())
        single<UpdateManager>(definition = UpdateManagerDefinition(this@CoreProviderDi).asDefinition())
        single<HateoasInliner>(definition = HateoasInlinerDefinition.asDefinition())
        single<UserDetailBadgingSystem>(definition = UserDetailBadgingSystemDefinition.asDefinition())
        single<LocaleManager>(definition = LocaleManagerDefinition(this@CoreProviderDi).asDefinition())
        single<FabricCredentialProvider>(definition = FabricCredentialProviderDefinition.asDefinition())
        single<ContextProvider>(definition = ContextProviderDefinition.asDefinition())
        single<StorageDataManager>(definition = StorageDataManagerDefinition(this@CoreProviderDi).asDefinition())
        single<SpencerPicasso>(definition = SpencerPicassoDefinition(this@CoreProviderDi).asDefinition())
        single<PublicConfigService>(definition = PublicConfigServiceDefinition(this@CoreProviderDi).asDefinition())
        // Registered under AggregatedConfig<AggregatedConfigModel>, but the key is the
        // AggregatedConfig class, so a second AggregatedConfig with other type arguments would
        // need a qualifier.
        single<AggregatedConfig<AggregatedConfigModel>>(definition = AggregatedConfigManagerDefinition(this@CoreProviderDi).asDefinition())
        single<EventHubManager>(definition = RESTEventHubManagerDefinition(this@CoreProviderDi).asDefinition())
    }
}

/**
 * Definitions written against the JVM Function2 interface (rather than a Kotlin function type), as
 * Koin definitions.
 */
private fun <T> kotlin.jvm.functions.Function2<Scope, DefinitionParameters, out T>.asDefinition(): Definition<T> =
    { params -> invoke(this, params) }

/** The same holder, read by the definitions that take a `CoreDi`. */
typealias CoreDi = CoreProviderDi

/** The same holder, read through [CoreProviderDi.coreProvider]. */
typealias CoreProviderModule = CoreProviderDi
