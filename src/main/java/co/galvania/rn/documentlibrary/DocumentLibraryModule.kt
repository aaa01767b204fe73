/*
 * Connects the document library to the host app's module framework by supplying its DI providers,
 * one menu entry, one in-app destination and global search handling. Five lifecycle hooks are
 * empty; only backgrounding and foregrounding act, removing and re-adding a bridge callback keyed
 * by the module name. Search keeps requests whose data is a DocumentSearchResult, resolves file
 * entries through the service into signed-URL items, builds folder items directly, and wraps
 * everything in one result group. The model key string ties together the search mapping, each
 * result's type, the detail intent and the bridge callback, so all four must stay identical.
 */
package co.galvania.rn.documentlibrary

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.media.File
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.reactnativebridge.events.SpencerRNEvents
import co.galvania.android.rn.documentlibrary.R
import co.galvania.rn.documentlibrary.api.IDocumentLibraryService
import co.galvania.rn.documentlibrary.search.model.DocumentSearchResult

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

import org.koin.core.inject

import java.util.ArrayList
import java.util.HashMap

class DocumentLibraryModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Built lazily, so the provider and its context use are created only when a search first needs
     * an item.
     */
    internal val searchProvider by lazy { DocumentLibrarySearchProvider(mContext) }

    /**
     * Koin's inject resolves on first access, which needs the bindings from DocumentLibraryDI to
     * be loaded before onSearch runs.
     */
    private val documentLibraryService: IDocumentLibraryService by inject()

    private val spencerUriBuilder: SpencerUriBuilder by inject()

    override fun getModuleName(): String = "module_documentlibrary"

    override val isReactNativeModule = true

    override fun getAnalyticsName(): String = "document_library"

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(DocumentLibraryDI())
    }

    override fun getDisplayName(): Int? {
        return co.galvania.android.rn.documentlibrary.R.string.module_documentlibrary_display_name
    }

    override fun getThemeName(): String = ""

    override fun getSupportedPushCategoryNames(): ArrayList<String>? = null

    override fun onAppLaunch() {}

    override fun onLogin(isNewUser: Boolean) {}

    override fun onLogout() {}

    override fun onUserInfoReceived(user: SpencerUser) {}

    /**
     * Unregistering here and re-registering in onForeground means the bridge callback stays
     * registered only between a foreground and the next background.
     */
    override fun onBackground() {
        SpencerRNEvents.unregisterCallbackEventForModule(moduleName)
    }

    override fun onForeground() {
        registerSpencerCallback()
    }

    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onKill() {}

    override fun getPermissions(): List<IModulePermission>? {
        return null
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? {
        return null
    }

    override fun getSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    override fun getInAppDestinations(): List<Any> {
        return listOf(DocumentLibraryDestination(context, spencerUriBuilder))
    }

    override fun getSearchComponents(): List<Pair<Int, Class<*>>>? {
        return null;
    }

    /**
     * Returns an empty observable that completes without emitting, so callers receive no data for
     * any URL or type.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return emptyList()
    }

    /**
     * Search responses tagged with this key are deserialized as DocumentSearchResult, which is the
     * class that onSearch filters on.
     */
    override fun getSearchDataMapping(): List<SearchModelType> {
        return listOf(
            SearchModelType("spencer_document_library.entity.node", DocumentSearchResult::class.java)
        )
    }

    /**
     * Each matching request becomes a (request, item) pair, is mapped to a SearchResult, and is
     * collected into a list; a non-empty list is emitted once as a single group.
     */
    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        return Observable.fromIterable(searchRequests)
            .filter { it.data is DocumentSearchResult }
            .flatMap {
                val item = it.data as DocumentSearchResult

                // A non-null storage_file href marks an entry as a file that needs a network
                // lookup for its signed URL; otherwise the entry is shown as a folder with no call
                // made.
                if (item.storage_file?.href != null) {
                    ApiUtils.addApiLogic(documentLibraryService.getFile(item.storage_file.href, "get_storage_file"), "get_storage_file")
                        .map { file ->
                            Pair(
                                it,
                                searchProvider.createFileItem(
                                    file.signed_url,
                                    File("", file.name, file.extension, file.mime_type, file.file_size, file.signed_url, null)
                                )
                            )
                        }
                        // A failed file lookup drops this result instead of failing the whole search
                        .onErrorResumeNext(Observable.empty())
                } else
                    Observable.just(Pair(it, searchProvider.createFolderItem(item)))
            }
            .map {
                // Every result reuses the same model type and passes the module name twice, so it
                // is attributed to this module.
                SearchResult(
                    it.first,
                    SearchModelType("spencer_document_library.entity.node", DocumentSearchResult::class.java),
                    it.second,
                    moduleName,
                    moduleName
                )
            }
            .toList()
            .flatMapObservable {
                // toList emits a list even when nothing passed, so this check turns an empty list
                // into no group at all. For example, with three requests where one file lookup
                // fails, the group holds two results; if all three fail, nothing is emitted.
                if (it.isNotEmpty()) {
                    Observable.just(
                        listOf(
                            SearchResultGroup(
                                context.getString(co.galvania.android.rn.documentlibrary.R.string.module_documentlibrary_menu_item_overview),
                                SearchResultGroup.SearchResultType.MODULE_RESULT,
                                it,
                                createSearchDetailIntent(query)
                            )
                        )
                    )
                } else
                    Observable.empty()
            }
    }

    /**
     * Exactly one entry is offered, and it links to the overview URI built by
     * DocumentLibraryDestination.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        return listOf(
            MenuListItem(
                R.drawable.ico_document_library,
                "ico_document_library",
                R.string.module_documentlibrary_menu_item_overview,
                R.string.module_documentlibrary_menu_item_overview_description,
                MenuListItemKeyword(R.string.module_documentlibrary_menu_item_overview_keywords),
                R.string.module_documentlibrary_display_name,
                DocumentLibraryDestination.provideUriToOverview(spencerUriBuilder),
                "documentlibrary"
            )
        )
    }

    /**
     * The default empty query lets the bridge callback open the detail screen without any search
     * text, while onSearch passes the user's query.
     */
    private fun createSearchDetailIntent(
        searchQuery: String = ""
    ) = SearchDetailActivity.createIntent(
        context,
        searchQuery,
        "spencer_document_library.entity.node",
        R.string.module_documentlibrary_search_detail_title,
        R.string.core_search_placeholder_short,
        R.string.module_documentlibrary_display_name
    )

    private fun registerSpencerCallback() {
        // Only the "search_for_model" action with the node model key triggers anything; other
        // actions or data values fall through the when blocks and are ignored.
        SpencerRNEvents.registerCallbackEventForModule(moduleName) { action, data ->

            when (action) {
                "search_for_model" -> {
                    when (data) {
                        "spencer_document_library.entity.node" -> {
                            // Starts the activity from the module context, so the intent must be
                            // valid to launch from a non-activity context.
                            context.startActivity(createSearchDetailIntent())
                        }
                    }
                }
            }

        }
    }

}
