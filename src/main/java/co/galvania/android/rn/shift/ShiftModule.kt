/*
 * Registers the shift feature with the app's module framework as a React Native module named
 * "module_shift". It supplies its Koin definitions through ShiftModuleDI, one menu entry for the
 * "module_shift/overview" route, and ShiftDestination as its route handler. On app launch it
 * registers a context resolver for the "shift-swap" type that delegates to ShiftDataManager. The
 * data manager and context provider come lazily from Koin's root scope, so the definitions must be
 * loaded before their first use. Lifecycle hooks are empty, and settings, cards, sync, search and
 * push contribute nothing.
 */
package co.galvania.android.rn.shift

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.rn.shift.api.ShiftDataManager
import co.galvania.android.shiftrn.R

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.provider.ContextProvider
import com.obravia.android.spencer.core.data.provider.IContextResolver
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import java.util.HashMap

class ShiftModule(context: Context, spencerConfig: SpencerConfig) : AbstractModule(context, spencerConfig) {

    override val isReactNativeModule: Boolean = true

    /**
     * Resolved on first access rather than at construction, so building the module does not yet
     * need the Koin graph.
     */
    private val shiftDataManagerDelegate: Lazy<ShiftDataManager> = lazy { koin.rootScope.get<ShiftDataManager>() }
    private val shiftDataManager: ShiftDataManager by shiftDataManagerDelegate

    private val contextProviderDelegate: Lazy<ContextProvider> = lazy { koin.rootScope.get<ContextProvider>() }
    private val contextProvider: ContextProvider by contextProviderDelegate

    override fun getModuleName() = "module_shift"

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> =
            listOf(ShiftModuleDI())

    /**
     * The builder is cleared first so no state already on the passed-in builder leaks into this
     * URI. Its path matches the route on ShiftDestination.openShiftOverview.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder) =
            listOf(MenuListItem(
                    imageResourceId = R.drawable.ico_shift,
                    iconName = "ico_shift",
                    title = R.string.module_shift_menu_item_overview,
                    description = R.string.module_shift_menu_item_overview_description,
                    keywords = MenuListItemKeyword(R.string.module_shift_menu_item_overview_keywords, ";;"),
                    name = R.string.module_shift_display_name,
                    uri = spencerUriBuilder.clear()
                            .setPath("module_shift/overview")
                            .build(),
                    identifier = "shift"
            ))

    /**
     * An empty map, so the module declares no card types.
     */
    override fun getSupportedCardTypes() = hashMapOf<String, Pair<Int, Class<out DbCard<out Any>>>>()

    override fun onAppLaunch() {
        // This is where both lazy dependencies are first resolved. The resolver answers for the
        // "shift-swap" context type and hands the input map straight to
        // ShiftDataManager.getSwapContext, returning that Observable unchanged.
        contextProvider.registerContextResolver(object : IContextResolver {
            override fun getContextType(): String = "shift-swap"

            override fun resolveContext(input: HashMap<String, Any>): Observable<HashMap<String, Any>> = shiftDataManager.getSwapContext(input)
        })
    }

    override fun onLogin(isNewUser: Boolean) {

    }

    override fun onUserInfoReceived(user: SpencerUser) {

    }

    override fun onForeground() {

    }

    override fun onBackground() {

    }

    override fun onKill() {

    }

    override fun onLogout() {

    }

    override fun getInAppDestinations(): List<Any> = listOf(
            ShiftDestination()
    )

    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()

    override fun getThemeName(): String = ""

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    /**
     * Returns an Observable that completes without emitting, unlike the neighbouring search hooks,
     * which return null.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty<T>()

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? = null

    override fun getAnalyticsName() = "shift_module"

    override fun getDisplayName() = R.string.module_shift_display_name

    override fun getPermissions(): List<IModulePermission?>? = null

    /**
     * Returns false for every push, so this module handles none.
     */
    override fun onPushReceived(push: PushModel): Boolean = false
}
