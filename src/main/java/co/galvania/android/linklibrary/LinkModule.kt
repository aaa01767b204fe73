/*
 * Connects a link library feature to the host app's module framework as a React Native-backed
 * module. It adds one menu entry, one in-app destination, two push category names and a search
 * mapping, while most lifecycle and sync hooks return null or empty values or do nothing. Enabling
 * the module registers a callback for React Native events, and disabling it removes that callback.
 * Events either open a link through the injected BridgeCommunication or start the search detail
 * screen. Search requests that carry TLink data become clickable list cells grouped under the
 * module's display name.
 */
package co.galvania.android.linklibrary

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarImageModel
import co.galvania.android.core.componentsv2.listcell.extended.avatar.ListCellExtendedAvatarModel
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.linklibrary.model.TLink
import co.galvania.android.reactnativebridge.events.SpencerRNEvents

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.google.gson.Gson

import io.reactivex.Observable

import kotlin.Pair

import org.koin.core.inject

class LinkModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Resolved lazily from Koin on first access; the binding comes from LinkModuleDI, which
     * getInjectionProviders returns to the host.
     */
    private val bridgeCommunication: BridgeCommunication by inject()

    override val isReactNativeModule: Boolean = true

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null
    /**
     * These topics are claimed for this module, yet onPushReceived still returns false for every
     * push.
     */
    override fun getSupportedPushCategoryNames(): ArrayList<String> =
        arrayListOf(LINKS_PUSH_DEFAULT_TOPIC, LINKS_PUSH_TOPIC_UPLOAD_FAILURE)
    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null
    override fun getInAppDestinations(): List<Any> = listOf(LinksDestination(context))
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> = Observable.empty()
    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? = null
    override fun onPushReceived(push: PushModel): Boolean = false
    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()
    override fun getDisplayName(): Int = R.string.module_linklibrary_display_name
    override fun getPermissions(): List<IModulePermission>? = null
    override fun getModuleName(): String = "module_linklibrary"
    override fun onUserInfoReceived(user: SpencerUser) {}
    override fun getAnalyticsName(): String = "link_library"
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(LinkModuleDI(appContext))
    override fun onLogin(isNewUser: Boolean) {}
    override fun onLogout() {}
    override fun onKill() {}
    override fun onAppLaunch() {}
    override fun onForeground() {}
    override fun onBackground() {}
    /**
     * Pairs with onModuleDisabled, which removes the callback registered here for this module
     * instance.
     */
    override fun onModuleEnabled() {
        registerSpencerCallback()
    }

    override fun onModuleDisabled() {
        SpencerRNEvents.unregisterCallbackEventForModule(this)
    }

    /**
     * Links the API model name to TLink, so search data tagged with that name arrives as TLink,
     * which onSearch expects in SearchRequest.data.
     */
    override fun getSearchDataMapping(): List<SearchModelType> =
        listOf(SearchModelType(SEARCH_MODEL_API_NAME, TLink::class.java))

    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        // The safe cast drops requests whose data is null or not a TLink; for example, three
        // requests with only one TLink yield a single result.
        val searchResults = searchRequests.mapNotNull { searchRequest ->
            val tLink = searchRequest.data as? TLink

            tLink?.let {
                SearchResult(
                    searchRequest,
                    SearchModelType(SEARCH_MODEL_API_NAME, TLink::class.java),
                    createLinkItem(tLink),
                    moduleName,
                    moduleName
                )
            }
        }
        // With no matches the Observable completes without emitting anything, instead of emitting
        // an empty list.
        return if (searchResults.isNotEmpty()) {
            val title = context.getString(R.string.module_linklibrary_display_name)
            Observable.just(listOf(SearchResultGroup(
                    title,
                    SearchResultGroup.SearchResultType.MODULE_RESULT,
                    searchResults,
                    createSearchDetailIntent(query))
            ))
        } else {
            Observable.empty()
        }
    }

    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> =
        listOf(
            MenuListItem(
                imageResourceId = R.drawable.ico_link_library,
                iconName = "ico_link_library",
                title = R.string.module_linklibrary_menu_item_overview,
                description = R.string.module_linklibrary_menu_item_overview_description,
                keywords = MenuListItemKeyword(R.string.module_linklibrary_menu_item_overview_keywords, "/"),
                name = R.string.module_linklibrary_display_name,
                uri = spencerUriBuilder.clear().setPath("module_linklibrary/overview").build(),
                identifier = "linklibrary"
            )
        )

    // Handles events sent from the React Native side of the module
    private fun registerSpencerCallback() {
        // The callback receives an event name and a string payload; events that match neither
        // branch are ignored because the when has no else branch.
        SpencerRNEvents.registerCallbackEventForModule(this) { event, data ->
            when (event) {
                ACTION_OPEN_LINK -> {
                    bridgeCommunication?.let { communication ->
                        val link = gson.fromJson(data, TLink::class.java)
                        communication.openLinkBridge(link)
                    }
                }
                ACTION_SEARCH_FOR_MODEL-> {
                    when (data) {
                        // Only the link model name opens the search screen, with an empty query
                        // from the default parameter; any other payload does nothing.
                        SEARCH_MODEL_API_NAME -> context.startActivity(createSearchDetailIntent())
                    }
                }
            }
        }
    }

    /**
     * Builds a search row that shows a chevron for form links and an external icon otherwise; a
     * click opens the link natively with the clicked view's context.
     */
    private fun createLinkItem(link: TLink): ListCellExtendedAvatarModel {
        return ListCellExtendedAvatarModel(
            title = link.name,
            avatar = AvatarImageModel.storageMedia(link.image.href, R.drawable.ico_link_library),
            iconRight = if (link.isForm()) ImageViewSource.icon(R.drawable.ico_chevron) else ImageViewSource.icon(R.drawable.ico_external)
        ).apply {
            onClick = { view, _ -> bridgeCommunication?.openLinkNative(link, view.context) }
            enabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }

    /**
     * With the default empty query, the search screen opens without any prefilled text, as the
     * React Native search event requires.
     */
    private fun createSearchDetailIntent(searchQuery: String = "") =
        SearchDetailActivity.createIntent(
            context,
            searchQuery,
            SEARCH_MODEL_API_NAME,
            R.string.module_linklibrary_search_detail_title,
            R.string.core_search_placeholder_short,
            R.string.module_linklibrary_display_name
        )

    companion object {

        // Created on first use and shared by all instances through the companion object.
        private val gson: Gson by lazy { Gson() }

        private const val LINKS_PUSH_DEFAULT_TOPIC = "links"

        private const val LINKS_PUSH_TOPIC_UPLOAD_FAILURE = "form-upload-failure"

        private const val ACTION_OPEN_LINK = "open_link"

        private const val ACTION_SEARCH_FOR_MODEL = "search_for_model"

        // The same name is used for the search mapping, each result, the detail intent and
        // matching the React Native search payload, so changing it affects all of them.
        private const val SEARCH_MODEL_API_NAME = "spencer_link_library.model.link"
    }
}
