/*
 * Registers the messaging feature as a React Native module of the app. It supplies its names, a
 * menu entry for the overview route, the push categories it accepts and MessagingDestination as
 * its in-app route handler. Lifecycle, sync, search, settings and permission hooks are empty or
 * return empty results. Its one piece of behavior is a user-details FAB plugin, installed on the
 * injected UserProvider in onModuleEnabled and removed in onModuleDisabled. Clicking the FAB
 * navigates to the detail route with the displayed user as JSON and the service uuid of the
 * logged-in user, which MessagingDestination.openMessagingDetail reads back.
 */
package co.galvania.android.rn.messaging

import android.content.Context

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.extensions.example
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.user.detail.UserDetailsFABPlugin

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser

import io.reactivex.Observable

import java.util.ArrayList

class MessagingModule(
        context: Context,
        spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {

    // Module fields
    override fun getAnalyticsName(): String = "module_messaging"
    override fun getThemeName() = ""
    override fun getModuleName(): String = "module_messaging"
    /**
     * The sample push has a URL that names the detail route with a channel-sid, so it goes through
     * the channelSid branch of openMessagingDetail.
     */
    override val examplePushNotifications
        get() = listOf<IMSRemoteMessage>(
                IMSRemoteMessage::class.example(
                        url = "module_messaging/detail?channel-sid=CH00000000000000000000000000000000",
                        title = "Alex Sample - Sam Example",
                        text = "Test message for you"
                )
        )
    override fun getSupportedCardTypes() = null

    // ReactNative Module
    override val isReactNativeModule = true

    /**
     * These are resolved lazily from the Koin root scope on first access. All three are nullable
     * and every use is a safe call, so a null value skips the step that needs it.
     */
    private val userProvider: UserProvider? by koin.rootScope.inject()
    private val spencerUriBuilder: SpencerUriBuilder? by koin.rootScope.inject()
    private val spencerRouteManager: RouteManager? by koin.rootScope.inject()

    override fun onAppLaunch() {

    }

    override fun onLogin(isNewUser: Boolean) {

    }

    override fun onLogout() {

    }

    override fun onForeground() {

    }

    override fun generateSettingConfigs() = emptyList<SettingConfig>()

    override fun onBackground() {

    }

    override fun onKill() {

    }

    /**
     * Observable.empty completes at once without emitting, so the module contributes no sync
     * results.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = Observable.empty()

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = Observable.empty()

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty<T>()
    }

    override fun onModuleEnabled() {
        userProvider?.let {
            // The assignment overwrites whatever plugin the provider holds, and onModuleDisabled
            // sets it back to null.
            it.userDetailsFabPlugin = object : UserDetailsFABPlugin {
                override fun shouldDisplayFAB(displayedUser: SpencerUser): Boolean {
                    // The FAB is hidden on the details of the logged-in user, compared with
                    // equals, and on inactive users.
                    return displayedUser != userProvider?.user &&
                            displayedUser.isActive()
                }

                override fun onFABClicked(context: Context, displayedUser: SpencerUser) {

                    // Navigation happens only when the URI builder, the route manager and a
                    // CoreActivity from the context are all available; otherwise the click does
                    // nothing. Inside the nested apply, navigate is called on the route manager
                    // and clear is called on the URI builder, where clear drops any path or
                    // parameters left from earlier builds. If the logged-in user has no
                    // service_uuid, the parameter is an empty string and openMessagingDetail falls
                    // back to the default properties instead of passing the user.
                    spencerUriBuilder?.apply {
                        spencerRouteManager?.apply {
                            context.asCoreActivity()?.let { activity ->
                                navigate(
                                        activity,
                                        clear()
                                                .setPath("module_messaging/detail")
                                                .setParam("user", GsonParser.singleton.GsonDataToString(displayedUser))
                                                .setParam(
                                                        "currentUserServiceUuid",
                                                        userProvider?.user?.service_uuid.orEmpty()
                                                )
                                                .build()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onModuleDisabled() {
        userProvider?.let {
            it.userDetailsFabPlugin = null
        }
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return emptyList()
    }
    /**
     * These are the push categories the module declares it handles, and each call builds a new
     * list.
     */
    override fun getSupportedPushCategoryNames(): ArrayList<String> {
            return ArrayList(listOf("default-new-message", "company-new-message", "message-new-user"))
        }

    /**
     * The single menu entry has a URI for the overview route, which
     * MessagingDestination.openMessagingOverview handles.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        return listOf(MenuListItem(
                imageResourceId = R.drawable.ico_messages,
                iconName = "ico_messages",
                title = R.string.module_messaging_menu_item_overview,
                description = R.string.module_messaging_menu_item_overview_description,
                keywords = MenuListItemKeyword(R.string.module_messaging_menu_item_overview_keywords),
                name = R.string.module_messaging_display_name,
                uri = spencerUriBuilder.clear().setPath("module_messaging/overview").build(),
                identifier = "module_messaging"
        ))
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = emptyList()

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>>? {
        return Observable.empty()
    }

    override fun getDisplayName(): Int? = R.string.module_messaging_display_name

    override fun getPermissions(): List<IModulePermission> = emptyList()

    override fun onUserInfoReceived(user: SpencerUser) {

    }

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    /**
     * Each call creates a new MessagingDestination that shares the context of this module.
     */
    override fun getInAppDestinations(): List<Any> = listOf<Any>(MessagingDestination(context))

    override fun getSearchDataMapping(): List<SearchModelType> = emptyList()
}
