/*
 * Plugs the user relations feature into the host's module framework while doing almost nothing
 * itself. Its one working hook is getInjectionProviders, which hands back UserRelationsDI so the
 * service and provider can be set up. Apart from the fixed module name, every other hook is a
 * no-op or reports no content: null lists, empty strings, no settings, false for every push.
 * Nothing in the class assigns the two sync observables, so both sync getters return null.
 */
package co.galvania.android.user.relations

import android.content.Context
import co.galvania.android.core.app.CoreActivity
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
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import java.util.HashMap

class UserRelationsModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    private var syncObservable: Observable<ModuleSyncResult>? = null
    private var liveSyncObservable: Observable<ModuleSyncResult>? = null
    /**
     * Fixed key returned by getModuleName; it is the only name this module reports that is not
     * empty.
     */
    private val moduleName = "module_user_relations"

    override fun onUserInfoReceived(user: SpencerUser) {
        // stub - nothing to be done here
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return syncObservable
    }

    override fun getSearchDataMapping(): MutableList<SearchModelType>? {
        return null
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return liveSyncObservable
    }

    override fun getInAppDestinations(): MutableList<Any>? {
        return null
    }

    override fun getSearchComponents(): MutableList<Pair<Int, Class<out Any>>>? {
        return null
    }

    override fun getModuleName(): String {
        return moduleName
    }

    override fun getThemeName(): String {
        // Empty rather than null because the return type is non-nullable.
        return ""
    }

    override fun getPermissions(): MutableList<IModulePermission>? {
        return null
    }

    override fun getDisplayName(): Int? {
        return null
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? {
        return null
    }

    /**
     * Returns null instead of an empty Observable, so any caller must null-check before
     * subscribing.
     */
    override fun onSearch(act: CoreActivity, query: String, searchRequests: MutableList<SearchRequest>): Observable<MutableList<SearchResultGroup>>? {
        return null
    }

    override fun onLogin(isNewUser: Boolean) {
        // stub - nothing to be done here
    }

    override fun onPushReceived(push: PushModel): Boolean {
        // False for every push, whatever its content.
        return false
    }

    override fun getAnalyticsName(): String {
        return ""
    }

    override fun onAppLaunch() {
        // stub - nothing to be done here
    }

    override fun onBackground() {
        // stub - nothing to be done here
    }

    override fun onForeground() {
        // stub - nothing to be done here
    }

    override fun onKill() {
        // stub - nothing to be done here
    }

    override fun onLogout() {
        // stub - nothing to be done here
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        // Always the same UserRelationsDI object, so repeated calls hand out one shared provider;
        // appContext goes unused.
        return listOf(UserRelationsDI)
    }

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // Completes at once with no item and no error, whatever url and type are given.
        return Observable.empty()
    }
}
