/*
 * Plugs a Pixieset entry into the host app's module system as a thin wrapper whose only real
 * output is one dashboard menu item and a route handler. Lifecycle callbacks do nothing, and
 * search, sync, push, card, permission and DI hooks return null, empty or false. The menu item
 * carries a URI built from WebviewDestinations.ROUTE_PIXIESET_OVERVIEW. The WebviewDestinations
 * instance returned by getInAppDestinations holds the @Route method for that path, which starts
 * the React Native screen.
 */
package co.galvania.android.rn.webviewmodules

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

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import java.util.HashMap

/**
 * Passes the context and config straight to AbstractModule and keeps no state of its own.
 */
class PixiesetModule(
    context: Context,
    spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {
    override fun onAppLaunch() {

    }

    override fun onLogin(isNewUser: Boolean) {

    }

    override fun onUserInfoReceived(user: SpencerUser) {

    }

    override fun onLogout() {

    }

    override fun getThemeName(): String = ""

    /**
     * The same string WebviewDestinations.openPixiesetOverview passes as moduleName, but the two
     * are separate literals with no link in code.
     */
    override fun getModuleName(): String = "module_pixieset"

    override fun getDisplayName(): Int? = R.string.module_pixieset_display_name

    override fun getPermissions(): List<IModulePermission>? = null

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    /**
     * Returns false for every push without reading it.
     */
    override fun onPushReceived(push: PushModel): Boolean = false

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? = null

    override fun onForeground() {
    }

    override fun onBackground() {
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf()

    override fun getInAppDestinations(): List<Any> = listOf(WebviewDestinations())

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun onKill() {
    }

    override fun generateSettingConfigs(): List<SettingConfig> = listOf()

    /**
     * Yields exactly one item whose target URI is the ROUTE_PIXIESET_OVERVIEW path; clear() runs
     * first so the URI starts from an emptied builder rather than whatever the passed-in builder
     * held.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        return listOf(
            MenuListItem(
                R.drawable.ico_image,
                "ico_image",
                R.string.module_pixieset_menu_item_overview,
                R.string.module_pixieset_menu_item_overview_description,
                MenuListItemKeyword(R.string.module_pixieset_menu_item_overview_keywords),
                R.string.module_pixieset_display_name,
                spencerUriBuilder.clear().setPath(WebviewDestinations.ROUTE_PIXIESET_OVERVIEW).build(),
                "pixieset"
            )
        )
    }

    /**
     * Ignores url and type and returns an Observable that completes without emitting a value.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    /**
     * Matches the last argument given to the menu item above.
     */
    override fun getAnalyticsName(): String {
        return "pixieset"
    }
}
