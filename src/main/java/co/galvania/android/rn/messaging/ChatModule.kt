/*
 * Registers the chat module with the host app. It supplies the module name, display and analytics
 * names, one route destination, an example push and one push category, while most other hooks
 * return null or empty values or do nothing. Its one behaviour is a floating action button on user
 * detail screens, installed when the module is enabled and removed when it is disabled. The
 * services it needs come lazily from Koin's root scope.
 */
package co.galvania.android.rn.messaging

import android.content.Context

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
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
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

class ChatModule(
  context: Context,
  spencerConfig: SpencerConfig
) : AbstractModule(context, spencerConfig) {

  override fun getModuleName(): String = ChatDestination.MODULE_NAME
  override fun getDisplayName(): Int = co.galvania.android.rn.messaging.R.string.module_messaging_display_name
  override fun getAnalyticsName(): String = "chat"
  override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null
  override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null
  override fun getSearchDataMapping(): List<SearchModelType>? = null
  override fun getPermissions(): List<IModulePermission>? = null
  override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? = null

  /**
   * Each of these is resolved from Koin's root scope on first access and then cached by lazy for
   * later calls.
   */
  private val userProvider: UserProvider? by lazy { getKoin().rootScope.get<UserProvider>() }
  private val spencerUriBuilder: SpencerUriBuilder? by lazy { getKoin().rootScope.get<SpencerUriBuilder>() }
  private val spencerRouteManager: RouteManager? by lazy { getKoin().rootScope.get<RouteManager>() }

  /**
   * Its target is the detail route with a channel query parameter, the same form that
   * ChatDestination.openChatDetail turns into channelId.
   */
  override val examplePushNotifications: List<IMSRemoteMessage> by lazy {
    listOf(
      IMSRemoteMessage::class.example(
        "${ChatDestination.MESSAGING_DETAIL_ROUTE}?channel=aa4d47f5-b12a-4e08-16b7-97a4ac187608",
        "Example Chat Push",
        "test"
      )
    )
  }

  override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

  override fun getInAppDestinations(): List<Any> = listOf(
    ChatDestination()
  )

  override fun generateSettingConfigs(): List<SettingConfig> = emptyList()

  override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> = emptyList()

  override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()

  /**
   * Only new-message is listed; the push category constants in MessagingConstants use different
   * names.
   */
  override fun getSupportedPushCategoryNames(): ArrayList<String> = arrayListOf(
    "new-message"
  )

  override fun onModuleEnabled() {
    userProvider?.userDetailsFabPlugin =
        object : UserDetailsFABPlugin {
          // The button is hidden on the signed-in user's own profile and for inactive users. The
          // check uses equality with the provider's current user, so if that user is null, every
          // active user shows the button.
          override fun shouldDisplayFAB(displayedUser: SpencerUser): Boolean =
            displayedUser != userProvider?.user && displayedUser.isActive()

          override fun onFABClicked(context: Context, displayedUser: SpencerUser) {
            // If either service is missing, or the context is not a CoreActivity, the click does
            // nothing.
            val spencerUriBuilder = spencerUriBuilder ?: return
            val spencerRouteManager = spencerRouteManager ?: return

            // Builds a URI such as module_chat/detail?serviceUuid=<uuid>, which openChatDetail
            // copies into the serviceUuid initial property. The builder is cleared first because
            // the same instance is reused on every click.
            context.asCoreActivity()
              ?.let { spencerRouteManager.navigate(
                  it,
                  spencerUriBuilder.clear()
                      .setPath(ChatDestination.MESSAGING_DETAIL_ROUTE)
                      .setParam(ChatDestination.SERVICE_UUID_PARAM, displayedUser.service_uuid)
                      .build())
              }
          }
        }
  }

  /**
   * Setting the plugin to null removes the button while the module is off, and it does so whatever
   * plugin was set at the time.
   */
  override fun onModuleDisabled() {
    userProvider?.userDetailsFabPlugin = null
  }

  override fun onAppLaunch() {
    //NO-OP
  }

  /**
   * Returns false for every push, new-message ones included.
   */
  override fun onPushReceived(push: PushModel): Boolean {
    return false
  }

  override fun onLogin(isNewUser: Boolean) {
    // NO-OP
  }

  override fun onLogout() {
    // NO-OP
  }

  override fun onSearch(
    act: CoreActivity,
    query: String,
    searchRequests: List<SearchRequest>
  ): Observable<List<SearchResultGroup>>? {
    return null
  }

  override fun onUserInfoReceived(user: SpencerUser) {
  }

  override fun onForeground() {
  }

  override fun onBackground() {
  }

  override fun onKill() {
  }

  override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
    return Observable.empty()
  }

  override fun getThemeName(): String = ""
}
