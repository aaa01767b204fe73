/*
 * Registers the planning feature with the core module framework under the name "module_planning"
 * and the analytics name "planning_module". The only thing it contributes is its dependency
 * injection setup, returned from getInjectionProviders. Every lifecycle hook has an empty body,
 * and onPushReceived returns false for every push without reading it. All hooks for search, sync,
 * settings, permissions, in-app destinations and card types return null or an empty list. This
 * module therefore adds no screens, cards, search results or sync work of its own.
 */
package co.galvania.android.planning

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

class PlanningModule(
    context: Context,
    spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {

    override fun getModuleName(): String = "module_planning"

    /**
     * Returns an empty string rather than null, so callers that expect a theme name still get a
     * non-null value.
     */
    override fun getThemeName(): String = ""

    override fun getAnalyticsName(): String = "planning_module"

    /**
     * Null means the module supplies no display-name string resource.
     */
    override fun getDisplayName(): Int? = null

    override fun onAppLaunch() {}

    override fun onLogin(isNewUser: Boolean) {}

    override fun onLogout() {}

    override fun onForeground() {}

    override fun onBackground() {}

    override fun onKill() {}

    /**
     * Returns false for every push; the payload is never read.
     */
    override fun onPushReceived(push: PushModel): Boolean = false

    override fun onUserInfoReceived(user: SpencerUser) {}

    /**
     * Builds a new PlanningModuleDI on each call, so any bindings the framework collects come from
     * a fresh instance.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(PlanningModuleDI())

    override fun getInAppDestinations(): List<Any>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    override fun generateSettingConfigs(): List<SettingConfig> = listOf()

    override fun getPermissions(): List<IModulePermission>? = null

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? = null

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? = null

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    /**
     * Observable.empty emits no item and only completes, so a subscriber receives onComplete and
     * never onNext for any url or type.
     */
    override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty<T>()
}
