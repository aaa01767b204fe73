/*
 * Connects the app's core features to the module system as an AbstractModule. Each service it uses
 * is resolved from koin's root scope the first time it is read, so koin must be started before any
 * of these fields is touched. At app launch it syncs aggregated config in the background. It wipes
 * feed cards on a language change or logout, and it opens the session-expired and login screens
 * from the module's context. It also merges user and notification syncs into one result stream and
 * declares its card types, a profile menu entry, a notification permission and its navigation
 * destinations; most other hooks are empty or return null.
 */
package co.galvania.android.core.module

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import co.selrania.android.spencer.core.R
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.login.expired.SessionExpiredActivity
import co.galvania.android.core.notification.NotificationManager
import co.galvania.android.core.onboarding.OnboardingDestination
import co.galvania.android.core.onboarding.login.LoginActivity
import co.galvania.android.core.onboarding.postlogin.PostLoginDestination
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.permission.card.PermissionCard
import co.galvania.android.core.permission.module.CustomModulePermission
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.profile.DefaultSiteCard
import co.galvania.android.core.rx.lifecycle.RxLifecycle
import co.galvania.android.core.search.SearchProvider
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoreModule constructor(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    override fun getModuleName(): String = "core"

    override fun getAnalyticsName(): String = "core"

    override fun onBackground() { }

    override fun onForeground() { }

    override fun onKill() { }

    /**
     * Each of these lazy delegates resolves on first read and caches the result for the module's
     * lifetime. userProviderLazy and userProvider both ask koin for UserProvider through separate
     * delegates.
     */
    val permissionManager: PermissionManager by lazy { koin.rootScope.get<PermissionManager>() }

    val routeManager: RouteManager by lazy { koin.rootScope.get<RouteManager>() }

    private val userProviderLazy: UserProvider by lazy { koin.rootScope.get<UserProvider>() }

    val feedService: FeedService by lazy { koin.rootScope.get<FeedService>() }
  
    private val searchProvider: SearchProvider by lazy { koin.rootScope.get<SearchProvider>() }

    private val notificationManager: NotificationManager by lazy { koin.rootScope.get<NotificationManager>() }

    val moduleManager: ModuleManager by lazy { koin.rootScope.get<ModuleManager>() }

    val spencerUriBuilder: SpencerUriBuilder by lazy { koin.rootScope.get<SpencerUriBuilder>() }

    val localeManager: LocaleManager by lazy { koin.rootScope.get<LocaleManager>() }

    val userProvider: UserProvider by lazy { koin.rootScope.get<UserProvider>() }

    val publicConfigService: PublicConfigService by lazy { koin.rootScope.get<PublicConfigService>() }

    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by lazy {
        koin.rootScope.get<AggregatedConfig<AggregatedConfigModel>>()
    }

    override fun getConfig(): ModuleConfig? = null

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()

    override fun onAppLaunch() {
        // The coroutine runs on GlobalScope with the IO dispatcher, so it is not tied to any
        // lifecycle. onAppLaunch returns at once, and any failure in sync stays inside the
        // coroutine instead of reaching the caller.
        GlobalScope.launch(Dispatchers.IO) { aggregatedConfig.sync() }
    }

    override fun onUserInfoReceived(user: SpencerUser) { /* no-op */ }

    override fun onLanguageChanged(newLanguage: String) {
        // The base handling runs first; all feed cards are then removed so none built under the
        // previous language stay in the feed.
        super.onLanguageChanged(newLanguage)
        feedService.removeAllCards()
    }

    override fun onLogin(isNewUser: Boolean) { /* no-op */ }

    override fun onLogout() {
        // Both the feed cards and the search provider are cleared on logout.
        feedService.removeAllCards()
        searchProvider.clear()
    }

    override fun sessionIsExpired() {
        // The screen is started from the module's context rather than from an Activity.
        context.startActivity(SessionExpiredActivity.create(context, true))
    }

    /**
     * Returning false means this module handles no push.
     */
    override fun onPushReceived(push: PushModel) = false

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>> {
        // Keys are card type names and values pair a layout with the card class; both types share
        // the same card_cell layout.
        return hashMapOf(
                "card_permission" to Pair(R.layout.card_cell, PermissionCard::class.java),
                "card_default_site" to Pair(R.layout.card_cell, DefaultSiteCard::class.java)
        )
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        // The two sources are merged, so results arrive in whatever order each finishes. Each
        // branch turns its own error into a failed ModuleSyncResult, so one failing sync never
        // ends the merged stream. For example, if the user sync fails and the notification sync
        // succeeds, the subscriber gets ("MyInfo", false) and ("Notification", true).
        return Observable.merge(
                userProviderLazy.sync()
                        .map {
                            // One success result is emitted for every item the user sync emits.
                            ModuleSyncResult(this, "My info", true)
                        }
                        .onErrorReturn { ModuleSyncResult(this, "MyInfo", false) }
                ,
                notificationManager.sync()
                        .andThen(Observable.just(ModuleSyncResult(this, "Notification", true)))
                        .onErrorReturn { ModuleSyncResult(this, "Notification", false) }
        )
    }

    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        // The builder is cleared before the path is set, so the profile link is built only from
        // "core/profile" and not from anything already in the builder.
        return listOf(
            MenuListItem(
                R.drawable.ico_profile,
                "ico_profile",
                R.string.core_menu_item_profile,
                null,
                MenuListItemKeyword(
                    R.string.core_menu_item_profile_keywords
                ),
                R.string.core_menu_item_profile,
                spencerUriBuilder
                    .clear()
                    .setPath("core/profile")
                    .build(),
                "profile"
            )
        )
    }

    override fun getPermissions(): List<IModulePermission> = listOf(
        CustomModulePermission(
            permissionId = "notification",
            iconResourceId = R.drawable.ico_intake_notifications,
            titleResourceId = R.string.core_notification_permissionscreen_title,
            descriptionResourceId = R.string.core_notification_permissionscreen_description,
            turnOnResourceId = R.string.core_notification_permissionscreen_turn_on,
            generatePermissionCall = {
                val activity = this
                permissionManager.openNotificationSettings(activity)
                // automatically refresh permission status on resume
                Observable.just(true)
                        .compose(RxLifecycle(activity.lifecycle).afterLifecycleEventObservable(Lifecycle.Event.ON_RESUME))
                        .map { permissionManager.hasNotificationPermission(activity) }
            },
            hasPermission = { permissionManager.hasNotificationPermission(this) }
        )
    )

    override fun getInAppDestinations(): List<Any> {
        // The same userProviderLazy instance is handed to both CoreDestination and
        // OnboardingDestination.
        return listOf(
                CoreDestination(spencerConfig, userProviderLazy, spencerUriBuilder, localeManager),
                OnboardingDestination(userProviderLazy),
                PostLoginDestination(moduleManager, spencerUriBuilder)
        )
    }

    override fun getThemeName(): String = ""

    override fun getDisplayName(): Int? = null

    override fun getSearchComponents(): List<Pair<Int, Class<*>>>? = null

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        // An empty Observable completes without emitting anything, so this module adds no search
        // results.
        return Observable.empty()
    }

    /**
     * Opens the login screen as a fresh task, so the user signs in again against the new identity
     * through the normal login flow.
     */
    override fun identityMigration() {
        context.startActivity(LoginActivity.create(context, clearHistory = true))
    }

    override fun generateSettingConfigs(): List<SettingConfig> = listOf()

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // Like onSearch, this completes with no data for any url or type.
        return Observable.empty()
    }

}
