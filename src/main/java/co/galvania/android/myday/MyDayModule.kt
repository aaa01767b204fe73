/*
 * Plugs a task module into the host app's module framework by overriding its hooks: naming, menu
 * entries, card types, push categories, dependency-injection providers, sync and search. Sync and
 * search results come from the injected MyDaySyncService. The filter key
 * "spencer_my_day.model.task.filter" links the search mapping, the bespoke search source, each
 * search result, the React Native callback and the search detail intent. onModuleEnabled registers
 * the search source and the React Native callback, and onModuleDisabled removes both, so the two
 * should run as a pair. Most lifecycle hooks are left empty.
 */
package co.galvania.android.myday

import android.content.Context
import android.content.Intent

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.BespokeSearchManager
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.myday.api.MyDaySyncService
import co.galvania.android.myday.api.model.MyTaskModel
import co.galvania.android.myday.cards.alert.AlertCard
import co.galvania.android.myday.cards.critical.CriticalTaskCard
import co.galvania.android.myday.cards.summary.SummaryCard
import co.galvania.android.reactnativebridge.events.SpencerRNEvents

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import org.koin.core.inject

class MyDayModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {
    // injection of sync service, kotlin way
    private val myDaySyncService: MyDaySyncService by inject()
    /**
     * Read only inside the search-source URL lambda, so the user uuid is fetched each time that
     * lambda runs.
     */
    private val userProvider: UserProvider by inject()

    /**
     * Built on first search result, not when the module is constructed.
     */
    private val myDaySearchProvider: MyDaySearchProvider by lazy {
        MyDaySearchProvider(context)
    }

    override fun getModuleName(): String = "module_delhaizemyday"

    override fun getAnalyticsName(): String {
        return "delhaize_myday"
    }

    override fun getPermissions(): List<IModulePermission> = emptyList()

    override fun getDisplayName(): Int {
        return R.string.module_delhaizemyday_display_name
    }

    override fun getThemeName(): String {
        return ""
    }

    override fun getInAppDestinations(): List<Any> {
        return listOf(
            MyDayDestination()
        )
    }

    /**
     * Emits nothing and completes at once, so this module adds no live sync results.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult> = Observable.empty()

    override fun getSearchDataMapping(): List<SearchModelType> {
        // Maps the filter key to MyTaskModel, which lets onSearch cast request.data back to that
        // type.
        val searchModelType = SearchModelType("spencer_my_day.model.task.filter", MyTaskModel::class.java)
        return listOf(searchModelType)
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return listOf()
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>> {
        return emptyList()
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(
            MyDayModuleDI(appContext)
        )
    }

    /**
     * Each result of the sync service is wrapped with this module and its name, so one service
     * emission gives one ModuleSyncResult.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        // call the sync service method and map its result to a ModuleSyncResult object
        return myDaySyncService
            .sync()
            .map { ModuleSyncResult(this, moduleName, it) }
    }

    /**
     * The single entry routes to the "module_delhaizemyday/overview" path. clear() resets the
     * shared builder first, so earlier paths cannot leak into this URI.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        // standard menu item
        val menuItem1 = MenuListItem(
            R.drawable.ico_tasks,
            "ico_tasks",
            R.string.module_delhaizemyday_menu_item_overview,
            R.string.module_delhaizemyday_menu_item_overview_description,
            MenuListItemKeyword(R.string.module_delhaizemyday_menu_item_overview_keywords),
            R.string.module_delhaizemyday_display_name,
            spencerUriBuilder
                .clear()
                .setPath("module_delhaizemyday/overview")
                .build(),
            "myday"
        )
        return listOf(menuItem1)
    }

    /**
     * No fetch is done here and the observable completes empty, whatever url or type is passed.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override val isReactNativeModule: Boolean = true

    override fun onModuleEnabled() {
        // The URL is built inside a lambda, so the base URL and user uuid are read each time the
        // lambda runs, not once at enable time.
        BespokeSearchManager.setBespokeSearchSource("spencer_my_day.model.task.filter") {
            "${spencerConfig.api.baseUrl}api/bespoke/delhaize/my-day/users/${userProvider.uuid}/tasks/search"
        }
        registerSpencerCallback()
    }

    override fun onModuleDisabled() {
        // Uses the same key as onModuleEnabled, so the source registered there is the one removed.
        BespokeSearchManager.removeBespokeSearchSource("spencer_my_day.model.task.filter")
        unregisterSpencerCallback()
    }

    override fun onAppLaunch() {

    }

    override fun onForeground() {

    }

    override fun onBackground() {

    }

    override fun onKill() {

    }

    override fun onLogout() {

    }

    override fun onLogin(isNewUser: Boolean) {

    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    /**
     * Returns at most one group, titled with the overview string, that holds one result per
     * request whose data is a MyTaskModel.
     */
    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>> {
        if (searchRequests.isNotEmpty()) {
            // Example: for two requests, one a task with three category ids and one with other
            // data, the group holds one result carrying the task and its three fetched categories.
            return Observable.fromIterable(searchRequests)
                .flatMap { request ->
                    val task = request.data as? MyTaskModel
                    // Requests whose data is not a MyTaskModel give nothing, because control falls
                    // through to the empty observable below.
                    if (task != null) {
                        // Each category id is resolved through the sync service. flatMap does not
                        // keep source order, so the collected list may come back in a different
                        // order from the ids.
                        return@flatMap Observable.fromIterable(task.task_publication.categories)
                            .flatMap { myDaySyncService.getCategory(it) }
                            .toList()
                            .map {
                                // Pairs the request with the filter mapping and a view item built
                                // from the task and its resolved categories. The module name fills
                                // both name arguments.
                                SearchResult(
                                    request,
                                    SearchModelType("spencer_my_day.model.task.filter", MyTaskModel::class.java),
                                    myDaySearchProvider.createMyDayItem(task, it),
                                    moduleName,
                                    moduleName
                                )
                            }
                            .toObservable()
                    }
                    Observable.empty<SearchResult>()
                }
                .toList()
                .map {
                    // The group carries a detail intent seeded with the query, so the user can
                    // open the full search screen from it.
                    listOf(
                        SearchResultGroup(
                            context.getString(R.string.module_delhaizemyday_menu_item_overview),
                            SearchResultGroup.SearchResultType.MODULE_RESULT,
                            it,
                            createSearchDetailIntent(query),
                            false
                        )
                    )
                }
                .toObservable()
        }
        // With no requests there is no group at all, not an empty one.
        return Observable.empty<List<SearchResultGroup>>()
    }

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun getSupportedPushCategoryNames(): ArrayList<String> {
        // Push categories are declared here, yet onPushReceived returns false for every push.
        return arrayListOf("delhaizemyday-urgent-task")
    }

    /**
     * Keys are card type strings. Each maps to a layout and the DbCard subclass that renders it,
     * and the summary and alert cards share the same layout.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>> {
        return hashMapOf(
            Pair(
                "MYDAY_CRITICAL_CARD", Pair(
                    R.layout.card_critical_cell,
                    CriticalTaskCard::class.java
                )
            ),
            Pair("MYDAY_SUMMARY_CARD", Pair(R.layout.card_cell, SummaryCard::class.java)),
            Pair("MYDAY_ALERT_CARD", Pair(R.layout.card_cell, AlertCard::class.java))
        )
    }

    private fun registerSpencerCallback() {
        // The callback is keyed by module name, so unregistering by the same name removes it.
        SpencerRNEvents.registerCallbackEventForModule(moduleName) { action, data ->
            if (action == "search_for_model" && data == "spencer_my_day.model.task.filter") {
                // Opens the detail screen with an empty query.
                context.startActivity(createSearchDetailIntent())
            }
        }
    }

    /**
     * The query defaults to empty for the callback path. onSearch passes the user's query.
     */
    private fun createSearchDetailIntent(query: String = ""): Intent {
        return Intent(context, SearchDetailActivity::class.java).apply {
            // Needed because context is not known to be an Activity, and Android requires a new
            // task to start an activity from any other context.
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            putExtra("SEARCH_MODEL_TYPE", "spencer_my_day.model.task.filter")
            putExtra("SEARCH_QUERY", query)
            putExtra("SEARCH_TITLE", context.getString(R.string.module_delhaizemyday_search_detail_title))
            putExtra("SERACH_ORIGINATOR", context.getString(R.string.module_delhaizemyday_search_detail_title))
            putExtra("SEARH_PLACEHOLDER", context.getString((R.string.core_search_placeholder_short)))
        }
    }

    private fun unregisterSpencerCallback() {
        SpencerRNEvents.unregisterCallbackEventForModule(moduleName)
    }

}
