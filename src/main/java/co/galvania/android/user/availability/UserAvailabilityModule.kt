/*
 * Registers the user availability feature with the app's module framework, though it contributes
 * little beyond dependency injection. Its real work is in getInjectionProviders, which gives the
 * framework the DI provider that binds the availability service and provider. The analytics and
 * module names identify it. Every search, sync, card, setting, permission and push hook returns
 * null, an empty result or false, and each lifecycle callback does nothing.
 */
package co.galvania.android.user.availability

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

class UserAvailabilityModule(
        context: Context,
        spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {
    /**
     * Most optional contributions below return null rather than an empty collection.
     */
    override fun getInAppDestinations(): MutableList<Any>? {
        return null
    }

    override fun getSearchComponents(): MutableList<Pair<Int, Class<out Any>>>? {
        return null
    }

    override fun getAnalyticsName(): String {
        return "user_availability"
    }

    override fun getPermissions(): List<IModulePermission>? {
        return null
    }

    /**
     * Completes at once without emitting, so a subscriber gets no search data and no error.
     */
    override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? {
        return null
    }

    override fun getDisplayName(): Int? {
        return null
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    /**
     * Each call builds a new provider instance, and that instance creates its Koin module lazily
     * on first access.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(UserAvailabilityModuleDI())
    }

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? {
        return null
    }

    override fun onKill() {}

    override fun getThemeName() = ""

    override fun onBackground() {
    }

    override fun onAppLaunch() {
    }

    override fun onForeground() {}

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onLogout() {
    }

    override fun onUserInfoReceived(user: SpencerUser) {}

    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    /**
     * Differs from the analytics name by its module_ prefix.
     */
    override fun getModuleName(): String {
        return "module_user_availability"
    }
}
