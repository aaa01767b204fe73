/*
 * Plugs user search into the app's module framework, and search is its only real job: the other
 * hooks return null or empty values or do nothing. onSearch keeps the requests that carry a
 * SpencerUser and emits them as a single "people" result group. Each entry is built by toListCell,
 * which filters the user's details and picks a subtitle from the first search hit. It adds phone
 * and mail buttons, and a tap on the cell opens the user detail screen. fetchSearchData loads a
 * user from an absolute URL through the injected UserProvider, which pairs with the SPENCER_USER
 * mapping.
 */
package co.galvania.android.user.search

import android.content.Context
import android.view.View

import co.selrania.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.external.actions.UserCommunication
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.search.view.SearchListCell
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.user.search.data.SpencerUserDetailsFilter

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import java.util.HashMap

import org.koin.core.inject

class UserSearchModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Koin's inject resolves lazily, on first access, so these three must be registered in Koin
     * before a search or fetch touches them.
     */
    private val spencerCoreAnalytics by inject<SpencerCoreAnalytics>()
    private val userProvider by inject<UserProvider>()
    private val userSearchProvider by inject<IUserSearchProvider>()

    override fun generateSettingConfigs() = emptyList<SettingConfig>()

    override fun getModuleName(): String = "module_user_search"

    override fun getAnalyticsName(): String = "user_detail"

    override fun getThemeName(): String = ""

    override fun getDisplayName(): Int? = null

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? = null

    fun getMenuItems(): List<MenuListItem>? = null

    override fun getPermissions(): List<IModulePermission>? = null

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(
            UserSearchModuleDI()
        )
    }

    /**
     * Requests whose data is not a SpencerUser are dropped. For example, three requests of which
     * one holds a user give a group with one result. With no user requests, the group is still
     * emitted, with an empty result list and an empty originator for the detail intent.
     */
    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        val userRequests = searchRequests.filter { it.data is SpencerUser }
        val searchResults = userRequests.map { request ->
            val user = request.data as SpencerUser
            // Every result gets the same originator, "module_user_search", from getModuleName.
            SearchResult(request, SearchModelType.SPENCER_USER(), model = user.toListCell(request), analyticsType = "user", originator = getModuleName())
        }

        val searchResultGroup = listOf(
            SearchResultGroup(
                type = SearchResultGroup.SearchResultType.MODULE_RESULT,
                detailSearchIntent = userSearchProvider.createSearchDetailIntent(
                    act = act, query = query, originator = searchResults.firstOrNull()?.originator ?: ""
                ),
                results = searchResults,
                title = context.getString(R.string.core_search_section_people)
            )
        )

        // Observable.just emits the one-group list once and then completes; no query work happens
        // after subscription.
        return Observable.just(searchResultGroup)
    }

    /**
     * SPENCER_USER is the only model type this module claims, and its data is loaded by
     * fetchSearchData below.
     */
    override fun getSearchDataMapping(): List<SearchModelType> = listOf(SearchModelType.SPENCER_USER())

    /**
     * The type argument is never checked. The provider's Observable is cast unchecked, so a caller
     * asking for any other type gets a ClassCastException only where the emitted items are used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return userProvider.getUserInfoForAbsoluteUrl(url) as Observable<T>
    }

    override fun onAppLaunch() {}

    override fun onLogin(isNewUser: Boolean) {}

    override fun onLogout() {}

    override fun onBackground() {}

    override fun onForeground() {}

    override fun onKill() {}

    override fun onPushReceived(push: PushModel): Boolean = false

    override fun onUserInfoReceived(user: SpencerUser) {}

    override fun getInAppDestinations(): List<Any>? = null

    private fun SpencerUser.toListCell(searchRequest: SearchRequest): SearchListCell {
        // The cell's title, avatar, phone, email and uuid all come from the filtered copy, not the
        // raw user.
        val listCellUser = SpencerUserDetailsFilter.filterUserDetails(context, this)
        val userDetailKeys = listOf("lastname", "firstname", "fullname")
        // Only the first hit decides the subtitle. A first hit keyed "department" with values
        // ["Sales"] gives "Sales". No hits at all gives a null key and no values, so the subtitle
        // is "".
        val foundKey = searchRequest.hits.firstOrNull()?.key
        // A hit on the name shows the function title, any other hit shows the matched value
        val cellDescription = if (userDetailKeys.contains(element = foundKey)) {
            listCellUser.functionTitle ?: ""
        } else {
            searchRequest.hits.firstOrNull()?.values?.firstOrNull() ?: ""
        }
        return SearchListCell(
            avatarModel = AvatarUserModel.normal(listCellUser),
            title = listCellUser.fullName,
            subtitle = cellDescription,
            buttons = listOfNotNull(
                listCellUser.primaryPhone?.let {
                    // The handler returns true once it has tracked the interaction and started the
                    // call. It returns false, doing nothing, when the view's context is not a
                    // CoreActivity.
                    ImageViewSource.icon(R.drawable.ico_phone) to { view: View ->
                        asCoreActivity(view.context)?.let { act ->
                            spencerCoreAnalytics.spencerUserDetailAnalytics.trackInteraction(
                                SpencerUserDetailAnalytics.InteractionType.PHONE_CALL,
                                SpencerUserDetailAnalytics.InteractionContext.SEARCH_ACTION
                            )
                            // Here `it` is the primary phone captured when the button was built,
                            // not a value read at click time.
                            UserCommunication.makeCall(act, it)
                            true
                        } ?: false
                    }
                },
                listCellUser.primaryEmail?.let {
                    ImageViewSource.icon(R.drawable.ico_mail) to { view: View ->
                        asCoreActivity(view.context)?.let { act ->
                            spencerCoreAnalytics.spencerUserDetailAnalytics.trackInteraction(
                                SpencerUserDetailAnalytics.InteractionType.EMAIL_SEND,
                                SpencerUserDetailAnalytics.InteractionContext.SEARCH_ACTION
                            )
                            // Here `it` is the primary email captured when the button was built.
                            UserCommunication.sendEmail(act, it)
                            true
                        } ?: false
                    }
                }
            )
        ).apply {
            // A tap opens the detail screen for this user's uuid with GLOBAL_SEARCH as the entry
            // point. Nothing happens if the view's context is not a CoreActivity.
            onClick = { view: View, _ ->
                asCoreActivity(view.context)?.let { act ->
                    act.startActivity(UserDetailActivity.createIntent(act, listCellUser.spencer_uuid, SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.GLOBAL_SEARCH))
                }
            }
            enabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }
}
