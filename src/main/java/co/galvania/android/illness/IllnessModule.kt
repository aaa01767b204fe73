/*
 * Registers the illness feature with the host's module framework by subclassing AbstractModule,
 * supplying its names, a Koin provider, one overview menu entry, in-app destinations, four card
 * types and four stream card models. The two services are injected lazily from Koin's root scope:
 * aggregatedConfig is read when destinations are built, and illnessService when a stream card is
 * fired. Search, sync, settings, permissions and the lifecycle callbacks return empty lists or
 * observables, null, or do nothing.
 */
package co.galvania.android.illness

import android.content.Context

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.illness.ag.AGModuleIllness
import co.galvania.android.illness.api.IllnessService
import co.galvania.android.illness.cards.getwellsoon.GetWellSoonCard
import co.galvania.android.illness.cards.getwellsoon.GetWellSoonStreamsModel
import co.galvania.android.illness.cards.managercard.ManagerCard
import co.galvania.android.illness.cards.managercard.ManagerCardModel
import co.galvania.android.illness.cards.takecare.TakeCareCard
import co.galvania.android.illness.cards.takecare.TakeCareCardModel
import co.galvania.android.illness.cards.welcomeback.WelcomeBackCard
import co.galvania.android.illness.cards.welcomeback.WelcomeBackStreamsModel

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class IllnessModule(mContext: Context, spencerConfig: SpencerConfig) :
    AbstractModule(mContext, spencerConfig) {
    override fun getModuleName() = "module_illness"
    override fun getAnalyticsName() = "illness"
    override fun getDisplayName(): Int = R.string.module_illness_display_name
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> =
        listOf(IllnessModuleDI)

    /**
     * Lazy delegate: the Koin lookup happens on first access in fireStreamsCard, so the
     * IllnessService binding from IllnessModuleDI has to be registered by then or the lookup
     * throws.
     */
    private val illnessService: IllnessService by getKoin().rootScope.inject()

    /**
     * Also resolved lazily, on the first call to getInAppDestinations.
     */
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by getKoin().rootScope.inject()

    /**
     * Returns a single entry whose link is "<moduleName>/overview"; the builder is cleared before
     * setPath, so the link carries only this path.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        return listOf(
            MenuListItem(
                R.drawable.ico_illness,
                "ico_illness",
                R.string.module_illness_menu_item_overview,
                R.string.module_illness_menu_item_overview_description,
                MenuListItemKeyword(R.string.module_illness_menu_item_overview_keywords),
                R.string.module_illness_display_name,
                spencerUriBuilder.clear()
                    .setPath("$moduleName/overview")
                    .build(),
                moduleName
            )
        )
    }

    /**
     * Builds a new IllnessDestinations on every call, handing it the injected config.
     */
    override fun getInAppDestinations(): List<Any> = listOf(IllnessDestinations(aggregatedConfig))

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>> = Observable.empty()

    /**
     * Push categories are listed in IllnessConstantsProvider; onPushReceived below returns false
     * for all of them.
     */
    override fun getSupportedPushCategoryNames() = IllnessConstantsProvider.PUSH_CATEGORIES

    override fun onUserInfoReceived(user: SpencerUser) {}

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult> = Observable.empty()

    /**
     * Returns null here, while getLiveSyncObservable returns an empty Observable.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    /**
     * Builds a new map on each call; every card type string maps to the same card_cell layout, and
     * only the DbCard class differs.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> = hashMapOf(
            "ILLNESS_TAKE_CARE_CARD" to Pair(R.layout.card_cell, TakeCareCard::class.java),
            "ILLNESS_WELCOME_BACK_CARD" to Pair(R.layout.card_cell, WelcomeBackCard::class.java),
            "ILLNESS_GET_WELL_SOON_CARD" to Pair(R.layout.card_cell, GetWellSoonCard::class.java),
            "ILLNESS_MANAGER_CARD" to Pair(R.layout.card_cell, ManagerCard::class.java)
        )

    /**
     * Stream activity model classes; fireStreamsCard is called with instances of these types.
     */
    override val streamsCardTypes: List<Class<out CoreStreamActivityModel>> =
        listOf(
            ManagerCardModel::class.java,
            TakeCareCardModel::class.java,
            WelcomeBackStreamsModel::class.java,
            GetWellSoonStreamsModel::class.java
        )

    /**
     * Hands every model to illnessService.handleStreamsIO, which triggers the lazy service
     * injection on the first call.
     */
    override suspend fun <streamsCardModel : CoreStreamActivityModel> fireStreamsCard(
        model: streamsCardModel
    ) { illnessService.handleStreamsIO(model) }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>> = listOf()

    override fun getPermissions(): List<IModulePermission> = listOf()

    override fun getThemeName(): String = ""

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onAppLaunch() {
    }

    override fun onLogout() {
    }

    override fun onForeground() {
    }

    override fun onBackground() {
    }

    override fun onKill() {
    }

    /**
     * Typed empty Observable: for any url and type it completes without emitting an item.
     */
    override fun <T : Any> fetchSearchData(url: String, type: Class<T>) = Observable.empty<T>()

    override fun getSearchDataMapping(): List<SearchModelType> = listOf()
    /**
     * Names AGModuleIllness as the class describing this module's configuration.
     */
    override val moduleConfigModel: Class<*> = AGModuleIllness::class.java

    override val isReactNativeModule: Boolean = true

    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()
    /**
     * Returns false for every push, so the push manager shows it as a notification.
     */
    override fun onPushReceived(push: PushModel): Boolean = false
}
