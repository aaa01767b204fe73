/*
 * Describes the team availability module to the host app as a React Native module with one menu
 * entry and one in-app destination. Every sync, search, card, push, permission, settings and
 * injection hook returns null, an empty value or false. The lifecycle callbacks do nothing. The
 * menu entry's link uses the same path that TeamAvailabilityDestination registers as its route.
 */
package co.galvania.android.teamavailability

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import kotlin.Pair

class TeamAvailabilityModule(context: Context, spencerConfig: SpencerConfig): AbstractModule(context, spencerConfig) {

    companion object {
        /**
         * MODULE_NAME is also used as the analytics name and as the module name that
         * TeamAvailabilityDestination passes to the React Native activity.
         */
        const val MODULE_NAME = "module_team_availability"
        const val RN_MODULE_NAME = "module_team_availability"
    }

    /**
     * Returns null instead of an observable, as getSyncObservable and the other config and search
     * hooks here do.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    override val moduleConfigModel: Class<*>? = null

    /**
     * return a list of card type value and className binding
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? = null

    override fun getDisplayName(): Int? = R.string.module_team_availability_display_name

    /**
     * Matches TeamAvailabilityDestination, which opens a React Native activity instead of a native
     * screen.
     */
    override val isReactNativeModule: Boolean = true

    override fun getInAppDestinations(): List<Any> = listOf(TeamAvailabilityDestination)

    /**
     * return a list of module permissions
     */
    override fun getPermissions(): List<IModulePermission> = emptyList()

    /**
     * return a list of stream card type classes
     */
    override val streamsCardTypes: List<Class<out CoreStreamActivityModel>> = emptyList()

    /**
     * return list of push categoryNames
     */
    override fun getSupportedPushCategoryNames(): ArrayList<String> = ArrayList()

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()

    /**
     * For any url and type, the observable completes without emitting an item.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty<T>()

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    /**
     * Returning false means this module claims no push.
     */
    override fun onPushReceived(push: PushModel): Boolean = false

    /**
     * The lifecycle callbacks from here on are empty, so login, logout and app state changes leave
     * the module unaffected.
     */
    override fun onAppLaunch() {
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? {
        return null
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun onForeground() {
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onLogout() {
    }

    override fun onBackground() {
    }

    /**
     * add a module name
     */
    override fun getModuleName(): String = MODULE_NAME

    /**
     * The module adds no settings.
     */
    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()

    /**
     * return the module menu items
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        // The given builder is cleared before its path is set. The link is built from
        // SCREEN_ROUTE_OVERVIEW, the same url as the @Route annotation on
        // openTeamAvailabilityOverview.
        return listOf(MenuListItem(R.drawable.ico_myteam, "ico_myteam", R.string.module_team_availability_menu_item_overview,
                R.string.module_team_availability_menu_item_overview_description, MenuListItemKeyword(R.string.module_team_availability_menu_item_overview_keywords),
                R.string.module_team_availability_display_name, spencerUriBuilder.clear().setPath(TeamAvailabilityDestination.SCREEN_ROUTE_OVERVIEW).build(), "team_availability"))
    }

    /**
     * This reuses MODULE_NAME, so analytics and module registration share one name.
     */
    override fun getAnalyticsName(): String = MODULE_NAME
}
