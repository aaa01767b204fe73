/*
 * Registers a module whose only active contributions are one dashboard menu entry and one in-app
 * destination list. The entry points at the module_doccle/overview path and reuses the display
 * name and analytics name. Every sync, search, card, permission and push hook returns null, false
 * or an empty Observable, and each lifecycle callback does nothing.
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

class DoccleModule(context: Context, spencerConfig: SpencerConfig) :
    AbstractModule(context, spencerConfig) {

    override fun getDisplayName(): Int = R.string.module_doccle_display_name
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()
    /**
     * Returns a fresh single-element list on each call, with no other destinations.
     */
    override fun getInAppDestinations(): List<Any> = listOf(WebviewDestinations())
    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()
    /**
     * Produces exactly one entry. clear() runs before setPath so the uri holds this path alone,
     * not leftovers from the passed-in builder. The name field repeats the display-name string and
     * identifier repeats analyticsName.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> = listOf(
        MenuListItem(
            imageResourceId = R.drawable.ico_doccle,
            iconName = "ico_doccle",
            title = R.string.module_doccle_menu_item_overview,
            description = R.string.module_doccle_menu_item_overview_description,
            keywords = MenuListItemKeyword(R.string.module_doccle_menu_item_overview_keywords),
            name = R.string.module_doccle_display_name,
            uri = spencerUriBuilder.clear().setPath("module_doccle/overview").build(),
            identifier = analyticsName
        )
    )

    /**
     * Also used as the menu item's identifier, so changing it changes that identifier too.
     */
    override fun getAnalyticsName(): String = "doccle"
    /**
     * Null rather than an empty Observable, as with getSyncObservable below: this module has no
     * sync stream.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null
    /**
     * The menu uri path starts with this same text in a separate literal, so a rename must touch
     * both.
     */
    override fun getModuleName(): String = "module_doccle"
    override fun getPermissions(): List<IModulePermission>? = null
    override fun getSearchComponents(): MutableList<Pair<Int, Class<out Any>>>? = null
    override fun getSearchDataMapping(): MutableList<SearchModelType>? = null
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? = null
    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null
    /**
     * An empty string, not null, is returned for the theme name.
     */
    override fun getThemeName(): String = ""
    override fun onAppLaunch() = Unit
    override fun onBackground() = Unit
    override fun onForeground() = Unit
    override fun onKill() = Unit
    override fun onLogin(isNewUser: Boolean) = Unit
    override fun onLogout() = Unit
    /**
     * Returns false for every push, so this module never claims a push as handled.
     */
    override fun onPushReceived(push: PushModel): Boolean = false
    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? = null

    override fun onUserInfoReceived(user: SpencerUser) = Unit
    /**
     * Ignores url and type and completes with no items, whereas onSearch returns null instead of
     * an Observable.
     */
    override fun <T : Any> fetchSearchData(url: String, type: Class<T>): Observable<T> =
        Observable.empty()
}
