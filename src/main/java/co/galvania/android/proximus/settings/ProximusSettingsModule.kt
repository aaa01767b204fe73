/*
 * Plugs a settings-only feature into the app's module framework. It contributes setting
 * configurations and a Koin module, and it opts out of cards, search, sync, menus, permissions and
 * push by returning null, empty or false. The setting configurations come from a lazily built
 * provider. That provider is backed by a data manager that Koin injects lazily from the root
 * scope. Because of this, the DI module returned by getInjectionProviders must be loaded before
 * generateSettingConfigs first runs. The lifecycle callbacks do nothing.
 */
package co.galvania.android.proximus.settings

import android.content.Context
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.proximus.settings.api.IProximusSettingsDataManager
import co.galvania.android.proximus.settings.settings.ProximusSettingsProvider
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable

class ProximusSettingsModule(context: Context, spencerConfig: SpencerConfig) : AbstractModule(context, spencerConfig) {
    /**
     * Each call hands the module's context to the provider and returns its list, and nothing is
     * cached here.
     */
    override fun generateSettingConfigs(): List<SettingConfig> {
        return proximusSettingsProvider.getSettings(context)
    }

    /**
     * Resolved from the Koin root scope on first read, not at construction. This lets the module
     * be created before Koin holds its definitions.
     */
    private val proximusSettingsDataManager: IProximusSettingsDataManager by getKoin().rootScope.inject()
    /**
     * Built once on first access and reused after that, wrapping the single injected data manager.
     */
    private val proximusSettingsProvider by lazy {
        ProximusSettingsProvider(proximusSettingsDataManager)
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? {
        return null
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? {
        return null
    }

    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    /**
     * Completes at once without emitting, for any URL and type.
     */
    override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override fun onSearch(act: CoreActivity, query: String, searchRequests: MutableList<SearchRequest>): Observable<List<SearchResultGroup>>? {
        return null
    }

    /**
     * Supplies the Koin module with the data manager binding that the injected property above
     * depends on.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(ProximusSettingsDI())
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getModuleName(): String {
        return "module_proximussettings"
    }

    override fun getDisplayName(): Int? {
        return null
    }

    override fun getThemeName(): String {
        return ""
    }

    override fun getAnalyticsName(): String {
        return "proximus_settings"
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? {
        return null
    }

    override fun getInAppDestinations(): List<Any>? {
        return null
    }

    override fun getPermissions(): List<IModulePermission>? {
        return null
    }

    override fun onAppLaunch() {
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onLogout() {
    }

    override fun onKill() {
    }

    override fun onBackground() {
    }

    override fun onForeground() {
    }

    /**
     * Returns false for every push without reading it.
     */
    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }
}
