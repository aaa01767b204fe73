/*
 * Plugs the task assistant feature into the host app by overriding the AbstractModule hooks. Its
 * only live dependency is taskAssistantDataManager, which is resolved from Koin's root scope. That
 * manager feeds both the sync stream and the menu badge flag, so the bindings from
 * TaskAssistantModuleDI, returned by getInjectionProviders, must be loaded before either is read.
 * It also registers the task card type, the in-app destination, four push category names and a
 * sample push. Every other lifecycle, login, search and settings hook is an empty body or returns
 * null, false or an empty value.
 */
package co.galvania.android.rn.taskassistant

import android.content.Context

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.extensions.example
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.rn.taskassistant.TaskConstants.MODULE_NAME
import co.galvania.android.rn.taskassistant.TaskConstants.ROUTE_TYPE_OVERVIEW
import co.galvania.android.rn.taskassistant.TaskConstants.TASK_CARD_TYPE
import co.galvania.android.rn.taskassistant.api.ITaskAssistantDataManager
import co.galvania.android.rn.taskassistant.card.TaskCard

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class TaskAssistantModule(
    context: Context, spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {
    /**
     * The analytics name "task_assistant" differs from the module name "module_taskassistant" held
     * in MODULE_NAME.
     */
    override fun getAnalyticsName() = "task_assistant"
    override fun getModuleName(): String = MODULE_NAME
    override fun getThemeName(): String = ""
    override val isReactNativeModule = true
    override fun getDisplayName(): Int? = R.string.module_taskassistant_display_name

    /**
     * Koin's inject() is a lazy delegate, so lookup happens on first access, not when the module
     * is constructed; construction alone does not need the DI bindings.
     */
    private val taskAssistantDataManager: ITaskAssistantDataManager by getKoin().rootScope.inject()

    /**
     * A new TaskAssistantModuleDI is created on each call.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(TaskAssistantModuleDI())

    /**
     * Get a list of supported card view types which this module provides.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> = hashMapOf(
        TASK_CARD_TYPE to  Pair(R.layout.card_cell, TaskCard::class.java)
    )

    override fun getInAppDestinations(): List<Any> = listOf(TaskAssistantDestination())

    /**
     * Null here means the module offers no live sync stream; only getSyncObservable provides sync.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        // Every emission from sync() becomes a ModuleSyncResult flagged true, whatever the emitted
        // value is. map does not catch errors, so a failing sync reaches subscribers as onError
        // rather than as a false result.
        return taskAssistantDataManager.sync().map {
            ModuleSyncResult(
                this,
                moduleName,
                true
            )
        }
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onLogout() {
    }

    /**
     * Implement only if you wish to be notified of incoming pushes
     * @return `true` if your module handled the push and SPENCER has to do nothing, 'false' otherwise
     */
    override fun onPushReceived(push: PushModel): Boolean {
        // Returning false for every push leaves all handling to the host, including pushes in the
        // categories listed by getSupportedPushCategoryNames.
        return false
    }

    /**
     * Implement only if you wish to make your module searchable
     */
    override fun getSearchComponents(): List<Pair<Int, Class<*>>>? {
        return null
    }

    /**
     * Implement only if you wish to make your module searchable
     */
    override fun getSearchDataMapping(): List<SearchModelType>? {
        return null
    }

    /**
     * Implement only if you wish to make your module searchable
     * @return how the data should be fetched
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // Observable.empty() completes at once with no items, so a caller gets no search data for
        // any url or type.
        return Observable.empty()
    }

    /**
     * Implement only if you wish to make your module searchable
     * @param act the activity which executes the search
     * @param query the query entered into the search bar
     */
    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>? {
        return null
    }

    override fun onUserInfoReceived(user: SpencerUser) {
    }
    
    override fun getPermissions(): List<IModulePermission>? = null
    
    /**
     * Builds a single menu entry that routes to ROUTE_TYPE_OVERVIEW,
     * "module_taskassistant/type_overview". The last argument is a Boolean stream derived from
     * getTasksCount. For example, a count of 3 maps to true and a count of 0 maps to false.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> =
        listOf(
            MenuListItem(
                R.drawable.ico_tasks,
                "ico_tasks",
                R.string.module_taskassistant_menu_item_overview,
                R.string.module_taskassistant_menu_item_overview_description,
                MenuListItemKeyword(R.string.module_taskassistant_menu_item_overview_keywords),
                R.string.module_taskassistant_display_name,
                spencerUriBuilder.clear()
                    .setPath(ROUTE_TYPE_OVERVIEW)
                    .build(),
                "taskassistant",
                taskAssistantDataManager.getTasksCount().map { it > 0 }
            )
        )
    
    /**
     * These four category names are reported to the host, while onPushReceived still returns false
     * for all of them.
     */
    override fun getSupportedPushCategoryNames() = arrayListOf("holiday-requests","work_from_home-requests","circumstantial-requests","shift-swap-requests")
    
    override fun onBackground() {
    }
    
    override fun onKill() {
    }
    
    override fun onForeground() {
    }
    
    override fun onAppLaunch() {
    }
    /**
     * Built once on first access. The sample's path combines ROUTE_CATEGORY_OVERVIEW with
     * PARAM_TASK_TYPE set to holiday, matching one of the supported push categories.
     */
    override val examplePushNotifications: List<IMSRemoteMessage> by lazy {
        listOf(IMSRemoteMessage::class
            .example("module_taskassistant/category_overview?task_type=holiday","test","You have new requests to review."))
    }

}
