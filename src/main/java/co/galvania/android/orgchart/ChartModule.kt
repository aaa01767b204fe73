/*
 * Registers the org chart feature with the app's module framework. It contributes the
 * ChartDestination routes, the ChartModuleDI injection provider and one menu entry whose URI
 * points at the overview route. It declares no search, push, card, sync, setting or permission
 * support, and its lifecycle hooks do nothing. The menu URI is built from getModuleName, so that
 * name and the prefix in the ChartDestination route annotations must stay equal for the menu
 * entry's URI to match the overview route.
 */
package co.galvania.android.orgchart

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
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

/**
 * Org chart module: shows ones colleagues and shows information on them.
 *
 * The identifier for the module must be `module_organizationalchart`.
 */
class ChartModule(mContext: Context, spencerConfig: SpencerConfig) :
    AbstractModule(mContext, spencerConfig) {

    private val KEY_SPENCER_UUID = "spencer_uuid"

    /**
     * Both fields are resolved from Koin on first access rather than at construction, and
     * ChartViewModel comes from the single defined in ChartModuleDI.
     */
    private val spencerUriBuilder: SpencerUriBuilder by lazy { getKoin().get<SpencerUriBuilder>() }
    private val chartViewModel: ChartViewModel by lazy { getKoin().get<ChartViewModel>() }

    override fun getInAppDestinations(): List<Any> {
        // A new ChartDestination is created on each call; it holds no state, so separate instances
        // behave alike.
        return listOf(ChartDestination())
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        // Passes the module's config through to the DI provider, which declares the ChartViewModel
        // binding.
        return listOf(ChartModuleDI(appContext, config))
    }

    /**
     * Builds the URI with the spencerUriBuilder parameter, which shadows the lazy field of the
     * same name; with moduleName module_organizationalchart the path comes out as
     * module_organizationalchart/overview, matching the route on onOpenSpencerUser.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        val chartMenu = mutableListOf<MenuListItem>()
        //menu item configuration
        chartMenu.add(
            MenuListItem(
                com.obravia.android.spencer.organizational_chart.R.drawable.ico_organigram,
                "ico_organigram",
                com.obravia.android.spencer.organizational_chart.R.string.module_organizationalchart_menu_item_overview,
                com.obravia.android.spencer.organizational_chart.R.string.module_organizationalchart_menu_item_overview_description,
                MenuListItemKeyword(com.obravia.android.spencer.organizational_chart.R.string.module_organizationalchart_menu_item_overview_keywords),
                com.obravia.android.spencer.organizational_chart.R.string.module_organizationalchart_menu_item_overview,
                spencerUriBuilder.clear().setPath("$moduleName/${ChartDestination.PATH_OVERVIEW}")
                    .build(),
                analyticsName
            )
        )
        return chartMenu
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? {
        // Null here and in the following overrides means the module offers no search components,
        // push categories, card types, search mappings or sync streams.
        return null
    }

    override fun getSupportedPushCategoryNames(): ArrayList<String>? {
        return null
    }

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? {
        return null
    }

    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getModuleName(): String {
        // Also used as the first segment of the menu URI in generateMenuItems.
        return "module_organizationalchart"
    }

    override fun getAnalyticsName(): String {
        return "org_chart"
    }

    override fun getThemeName(): String {
        return ""
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // Completes at once with no items, as the module serves no search data.
        return Observable.empty()
    }

    override fun getPermissions(): List<IModulePermission>? {
        return null
    }

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? {
        // Returns null, so this module produces no search result groups for any query.
        return null
    }

    override fun onAppLaunch() {
    }

    override fun onKill() {
    }

    override fun onBackground() {
    }

    override fun onForeground() {
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onLogout() {
    }

    override fun getDisplayName(): Int? {
        return null
    }
}
