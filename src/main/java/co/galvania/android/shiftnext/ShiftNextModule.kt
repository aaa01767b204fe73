/*
 * Registers the shift feature with the host app. It declares ShiftNextDI as its injection
 * provider, ShiftNextDestination as its route handler, two streams card types and one push
 * category, and it builds one menu entry that points to the overview route. Both card keys render
 * with the shared card_cell layout, and streams card events go to the injected ShiftNextService.
 * The lifecycle, push, sync and search hooks either do nothing or return empty or null results.
 */
package co.galvania.android.shiftnext

import android.content.Context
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
import co.galvania.android.shiftnext.api.ShiftNextService
import co.galvania.android.shiftnext.api.models.AGModuleShiftNext
import co.galvania.android.shiftnext.cards.swaprequest.ShiftSwapRequestCard
import co.galvania.android.shiftnext.cards.swaprequest.ShiftSwapRequestStreamsModel
import co.galvania.android.shiftnext.cards.today.ShiftTodayCard
import co.galvania.android.shiftnext.cards.today.ShiftTodayStreamsModel
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import org.koin.core.inject

/**
 * The context and config are passed straight to AbstractModule.
 */
class ShiftNextModule(
    context: Context,
    spencerConfig: SpencerConfig,
) : AbstractModule(context, spencerConfig) {

    companion object {
        /**
         * Both constants hold the same value. MODULE_NAME prefixes the native routes and is
         * returned by getModuleName, while RN_MODULE_NAME prefixes the RN routes and is passed as
         * the React Native module name.
         */
        const val MODULE_NAME = "module_shift_v3"
        const val RN_MODULE_NAME = "module_shift_v3"
    }

    /**
     * The service is resolved lazily from Koin on first use, so ShiftNextDI's registration must be
     * loaded before fireStreamsCard runs.
     */
    private val shiftNextService: ShiftNextService by inject()

    /**
     * This is true to match the React Native activity launches in ShiftNextDestination.
     */
    override val isReactNativeModule: Boolean
        get() = true

    private var liveSyncObservable: Observable<ModuleSyncResult>? = null

    private val displayName: Int
        get() = R.string.module_shift_display_name

    override val moduleConfigModel: Class<*>
        get() = AGModuleShiftNext::class.java

    private val inAppDestinations: List<Any> = listOf(
        ShiftNextDestination
    )

    private val permissions: List<IModulePermission> = emptyList()

    /**
     * Declares one streams model class for the today card and one for the swap request card.
     */
    override val streamsCardTypes: List<Class<out CoreStreamActivityModel>> = listOf(
        ShiftTodayStreamsModel::class.java,
        ShiftSwapRequestStreamsModel::class.java
    )

    /**
     * This is the only push category declared, yet onPushReceived still returns false for every
     * push, including this one.
     */
    private val supportedPushCategoryNames: ArrayList<String> = arrayListOf("swap-request-updated")

    override fun getDisplayName(): Int? {
        return displayName
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider>? {
        return listOf(ShiftNextDI)
    }

    override fun onBackground() {
    }

    override fun onForeground() {
    }

    /**
     * Returns false for every push, whatever its category.
     */
    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onAppLaunch() {
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    override fun onLogout() {
    }

    /**
     * Emits no items and completes at once, whatever url or type is requested.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T>? {
        return Observable.empty()
    }

    /**
     * Returns null rather than an empty Observable; getLiveSyncObservable returns its field, which
     * starts as null.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return liveSyncObservable
    }

    /**
     * Maps each card key to a layout and card class. Both keys share R.layout.card_cell and differ
     * only in class: for example, SHIFT_SWAP_REQUEST_CARD gives (card_cell, ShiftSwapRequestCard).
     * A new map is built on every call.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>?> {
        val moduleDetailItemCardLayout = R.layout.card_cell
        return hashMapOf(
            Pair(
                "SHIFT_TODAY_CARD",
                Pair(moduleDetailItemCardLayout, ShiftTodayCard::class.java)
            ),
            Pair(
                "SHIFT_SWAP_REQUEST_CARD",
                Pair(moduleDetailItemCardLayout, ShiftSwapRequestCard::class.java)
            )
        )
    }

    /**
     * Suspends while ShiftNextService handles the model, and any exception thrown there reaches
     * the caller.
     */
    override suspend fun <firedModel : CoreStreamActivityModel> fireStreamsCard(model: firedModel) {
        shiftNextService.handleStreamsIO(model)
    }

    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? {
        // clear() drops any state left in the shared builder before the path is set, so the entry
        // opens module_shift_v3/overview, which openShiftNextOverview handles.
        val uri = spencerUriBuilder.clear()
            .setPath(ShiftNextDestination.SCREEN_ROUTE_OVERVIEW).build()
        return listOf(
            MenuListItem(
                R.drawable.ico_myshift,
                "ico_myshift",
                R.string.module_shift_menu_item_overview,
                R.string.module_shift_menu_item_overview_description,
                MenuListItemKeyword(R.string.module_shift_menu_item_overview_keywords),
                R.string.module_shift_display_name,
                uri,
                "shift"
            )
        )
    }

    /**
     * All three search hooks return null.
     */
    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? {
        return null
    }

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? {
        return null
    }

    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    override fun getInAppDestinations(): List<Any> {
        return inAppDestinations
    }

    override fun getPermissions(): List<IModulePermission> {
        return permissions
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return listOf()
    }

    override fun getSupportedPushCategoryNames(): ArrayList<String> {
        return supportedPushCategoryNames
    }

    /**
     * This name differs from MODULE_NAME, so analytics use my_shift_next.
     */
    override fun getAnalyticsName() = "my_shift_next"

    override fun getModuleName(): String {
        return MODULE_NAME
    }
}
