package co.galvania.android.core.module

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult

import io.reactivex.Observable

/**
 * Main Module interface. This interface has to be implemented for each module.
 */
interface IAbstractModule : ILifeCycleEventListener {
    /**
     * Name of the module. Should be unique. e.g. co.galvania.android.modules.documents_dashboard
     */
    val moduleName: String

    /**
     * A list of the supported card types of the module. Key is the card type name and value is a pair of the card id and the card model
     * e.g. mapOf(Pair("document", Pair(R.layout.viewholder_document, DbDocument::class.java)))
     */
    val supportedCardTypes: HashMap<String, Pair<Int, Class<out DbCard<*>>>>

    /**
     * Live sync observable that should be emitted when synced card has changed
     */
    val liveSyncObservable: Observable<ModuleSyncResult>

    /**
     * Sync observable that should be emitted when sync is progressing
     */
    val syncObservable: Observable<ModuleSyncResult>

    /**
     * A callback when the module is killed
     */
    fun onKill()

    /**
     * A list of the push notification category names that the module supports.
     */
    val supportedPushCategoryNames: ArrayList<String>

    /**
     * Name of the analytics screen
     */
    val analyticsName: String

    /**
     * Name of the used theme in the module
     */
    val themeName: String

    /**
     * The display name of the module that could show to users
     */
    val displayName: Int?

    /**
     * Distinct list of the permissions that the module require.
     *
     * @see IModulePermission
     */
    val permissions: List<IModulePermission>

    /**
     * Provides a list of pre-defined navigation destinations (routes).
     *
     * @return List of available destination routes.
     */
    val inAppDestinations: List<Any>

    /**
     * @return the DI namespace provider list. This will be used by the injection manager to register these providers in the right scope. */
    fun getInjectionProviders(appContext: Context): List<ModuleDIProvider>

    /**
     * A list of search components that this module supports.
     * The key represents the type key and the value is the component class that is able to display this card type.
     */
    val searchComponents: List<Pair<Int, Class<out Any>>>

    /**
     * Search model types the module supplies. It is kept separate from searchComponents, which
     * pair a type key with the class that displays it.
     */
    val searchDataMapping: List<SearchModelType>

    /**
     * Generates a list of available settings to display in the central Settings screen.
     */
    fun generateSettingConfigs(): List<SettingConfig>

    /**
     * Processes a search query.
     *
     * @param act - The activity that the user used for searching
     * @param query - A string query that the user entered in the search field.
     * @param searchRequests - A list of [SearchRequest]s determined to fire the search for.
     *
     * @return A list of [SearchResultGroup]s that will be shown in the search screen.
     */
    fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: List<SearchRequest>
    ): Observable<List<SearchResultGroup>>

    /**
     * The Class argument is passed because T is erased at runtime. Without it an implementation
     * could not tell what type to turn the data at url into. The result arrives as an Observable
     * and is not returned directly.
     */
    fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T>
}
