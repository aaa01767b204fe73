/*
 * Plugs the extension framework into the app as a React Native module. It provides its Koin
 * provider, hands sync and streams-card firing to an injected ExtensionFrameworkService, and
 * registers one card type and one streams model. Most other hooks return empty lists or null,
 * return false, or do nothing. The service is resolved lazily through inject, so the
 * ExtensionFrameworkDI definitions must be loaded before sync or fireStreamsCard runs.
 */
package co.galvania.android.extensionframework

import android.content.Context
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.extensions.example
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.extensionframework.api.ExtensionFrameworkService
import co.galvania.android.extensionframework.cards.triggerinvocation.TriggerInvocationCard
import co.galvania.android.extensionframework.cards.triggerinvocation.TriggerInvocationStreamsModel
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import org.koin.core.inject

/**
 * [AbstractModule] of the extension framework.
 */
class ExtensionFrameworkModule(context: Context, spencerConfig: SpencerConfig) :
    AbstractModule(context, spencerConfig) {

    companion object {
        const val MODULE_NAME = "module_extension_framework"

        /**
         * Same value as MODULE_NAME, so both constants give one string.
         */
        const val RN_MODULE_NAME = MODULE_NAME
    }

    override fun getAnalyticsName(): String = "extension_framework"
    override fun getDisplayName(): Int? = null

    override val isReactNativeModule: Boolean = true

    override fun getModuleName(): String = MODULE_NAME

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(ExtensionFrameworkDI)
    }

    /**
     * Completes at once without emitting, whatever url and type are passed.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    /**
     * Resolved from Koin on first access, not at construction, so the ExtensionFrameworkDI
     * definitions must be loaded by then.
     */
    private val extensionFrameworkService: ExtensionFrameworkService by inject()

    /**
     * Each boolean the service emits becomes one ModuleSyncResult that carries this module, its
     * name and that flag. Errors from sync pass through map unchanged.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> {
            return extensionFrameworkService.sync().map { success ->
                ModuleSyncResult(this, moduleName, success)
            }
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    /**
     * Returns a new map on each call, pairing the TRIGGER_INVOCATION_CARD key with the card_cell
     * layout and the TriggerInvocationCard class.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>> = hashMapOf(
        "TRIGGER_INVOCATION_CARD" to Pair(
            R.layout.card_cell,
            TriggerInvocationCard::class.java
        )
    )

    /**
     * Suspends until handleStreamsIO returns, and passes the model of any subtype through as
     * given.
     */
    override suspend fun <firedModel : CoreStreamActivityModel> fireStreamsCard(model: firedModel) {
        extensionFrameworkService.handleStreamsIO(model)
    }

    override fun getInAppDestinations(): List<Any> = listOf()

    override fun getPermissions(): List<IModulePermission> = listOf()
    override fun generateSettingConfigs() = listOf<SettingConfig>()
    /**
     * Only TriggerInvocationStreamsModel is declared as a streams card type.
     */
    override val streamsCardTypes: List<Class<out CoreStreamActivityModel>> =
        listOf(TriggerInvocationStreamsModel::class.java)

    override fun getSupportedPushCategoryNames() = arrayListOf<String>()

    override fun generateMenuItems(
        spencerUriBuilder: SpencerUriBuilder
    ): List<MenuListItem>? = null

    /**
     * lazy builds this single example once, on first read, and returns the same list afterwards.
     */
    override val examplePushNotifications: List<IMSRemoteMessage> by lazy {
        listOf(
            example(
                IMSRemoteMessage::class,
                "dashboard",
                "Test extension",
                "extension blabla",
                true
            )
        )
    }
    override val moduleConfigModel: Class<*>? = null

    override fun onUserInfoReceived(user: SpencerUser) = Unit
    override fun onLogin(isNewUser: Boolean) = Unit
    override fun onLogout() = Unit
    override fun onAppLaunch() = Unit

    /**
     * Returns false for every push, whatever its content.
     */
    override fun onPushReceived(push: PushModel): Boolean = false

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? {
        // Returns null for every query and request list.
        return null
    }

    override fun onForeground() = Unit
    override fun onBackground() = Unit

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getSearchDataMapping(): List<SearchModelType>? = null

}
