/*
 * Plugs the team feature into the app's module framework. It registers TeamDestination to handle
 * the overview route, supplies TeamModuleDI so that a TeamService exists in the Koin root scope,
 * and runs sync through that service. It also adds one menu item that points at the overview route
 * and maps the team card type to its layout and class. Most lifecycle, push, permission and search
 * hooks do nothing or return null or empty results. TeamService is resolved lazily on first use,
 * so the DI providers must be loaded before sync is first requested.
 */
package co.galvania.android.team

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
import co.galvania.android.team.card.TeamCard

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class TeamModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /* Inject the TeamService from the root scope lazily. */
    private val teamService: TeamService by getKoin().rootScope.inject()

    override fun getAnalyticsName(): String = ""

    override fun getInAppDestinations(): List<Any>? = listOf(TeamDestination())

    /**
     * The config passed here may be null, and TeamModuleDI then falls back to ModuleConfig.EMPTY
     * for the service.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(TeamModuleDI(appContext, config))
    }

    override fun onAppLaunch() {
        /* no-op */
    }

    override fun
            onBackground() {
        /* no-op */
    }

    override fun onForeground() {
        /* no-op */
    }

    override fun onLogin(isNewUser: Boolean) {}

    override fun onLogout() {
        /* no-op */
    }

    override fun onKill() {
        /* no-op */
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    /**
     * Each value the service emits is wrapped with this module and the "teams" key. Errors from
     * the service are not caught by map, so they reach the subscriber unchanged.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> =
            teamService.sync().map { ModuleSyncResult(this, "teams", it) }

    override fun getPermissions(): List<IModulePermission>? = null

    override fun onPushReceived(push: PushModel) = false

    override fun getSearchDataMapping(): List<SearchModelType>? = null
    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null
    /**
     * Whatever url or type is given, subscribers complete at once without receiving any item.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty()
    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? = null

    override fun getModuleName() = "module_team"

    override fun getDisplayName() = R.string.module_team_display_name

    override fun getThemeName() = ""

    /**
     * The builder is cleared before the path is set, so nothing set on it earlier leaks into this
     * item's URI. The URI carries no date parameter, so TeamDestination opens the overview without
     * a selected date.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> = listOf(
            MenuListItem(
                    R.drawable.ico_myteam,
                    "ico_myteam",
                    R.string.module_team_menu_item_overview,
                    R.string.module_team_menu_item_overview_description,
                    MenuListItemKeyword(R.string.module_team_menu_item_overview_keywords),
                    R.string.module_team_display_name,
                    spencerUriBuilder
                            .clear()
                            .setPath(TeamDestination.ROUTE_OVERVIEW)
                            .build(),
                    "team"
            )
    )

    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()

    /**
     * A new map is built on each call, with the card type as key and the layout resource and card
     * class as value.
     */
    override fun getSupportedCardTypes(): HashMap<String?, Pair<Int, Class<out DbCard<out Any>>>> =
            hashMapOf(
                    Pair(
                            TeamCard.CARD_TYPE,
                            Pair(
                                    R.layout.card_cell,
                                    TeamCard::class.java
                            )
                    )
            )

    /**
     * Returning null means this module offers no live sync, and getSyncObservable is its only data
     * source.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }
}
