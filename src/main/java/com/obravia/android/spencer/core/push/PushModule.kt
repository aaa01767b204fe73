/*
 * Connects the push feature to the module framework: it registers for context lifecycle events on
 * construction, looks up a PushManager from the Koin root scope on first use, and takes part in
 * sync and logout. A sync emits one successful ModuleSyncResult for each emission of the manager's
 * visible push categories. Logout calls the manager's cleanup. Every other hook does nothing or
 * returns null or empty, so the module adds no search, cards, settings, permissions or push
 * handling of its own.
 */
package com.obravia.android.spencer.core.push

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.module.lifecycle.LifeCycleManager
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

class PushModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {
    companion object {
        private const val MODULE_NAME = "module_push"
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this registration
     * happens before rootScope below is assigned.
     */
    init {
        LifeCycleManager.ContextAware.registerListener(this)
    }

    private val rootScope = getKoin().rootScope
    /**
     * Resolved on first access, which is the first sync or logout, so PushManager only has to be
     * registered in Koin by then, not at construction.
     */
    private val pushManager: PushManager by lazy {
        rootScope.get<PushManager>()
    }

    override fun getDisplayName(): Int? = null
    override fun getModuleName(): String = MODULE_NAME
    override fun getAnalyticsName(): String = MODULE_NAME

    /**
     * The login, user and app lifecycle callbacks are no-ops.
     */
    override fun onLogin(isNewUser: Boolean) {}

    override fun onUserInfoReceived(user: SpencerUser) {}

    override fun onAppLaunch() {}

    override fun onForeground() {}

    override fun onBackground() {}

    override fun onKill() {}

    /**
     * From here to the settings configs, each hook returns an empty string, null or an empty list.
     */
    override fun getThemeName(): String = ""

    override fun getPermissions(): List<IModulePermission>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getSearchDataMapping(): List<SearchModelType>? = null

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? = null

    override fun getSupportedPushCategoryNames(): ArrayList<String>? = null

    override fun getInAppDestinations(): List<Any>? = null

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return emptyList()
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty<T>()
    }

    /**
     * The emitted categories are ignored; each emission becomes a success result tagged "push". If
     * the upstream emits nothing, no result is emitted, and an upstream error is passed on
     * unchanged by map.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        return pushManager.getVisiblePushCategories()
                .map {
                    ModuleSyncResult(this, "push", true)
                }
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    /**
     * Returns false for every push and never inspects it.
     */
    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: MutableList<SearchRequest>
    ): Observable<MutableList<SearchResultGroup>>? {
        return null
    }

    /**
     * Only lifecycle hook with an effect; it is also the first access to pushManager if no sync
     * has run yet.
     */
    override fun onLogout() {
        pushManager.cleanup()
    }
}
