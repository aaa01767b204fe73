/*
 * Produces app-wide search results by combining matches against enabled modules' menu items with
 * results from the search API, and keeps a history of search terms per originator. A caller first
 * builds a response stream with sourceOfOneSearchPage or sourceOfAllPages, then hands it to
 * search. Those builders merge bespoke sources registered in BespokeSearchManager with the general
 * search endpoint. search turns each API item into a typed payload through the module mappings,
 * lets every enabled module group those payloads, and puts the menu-item group ahead of them. Menu
 * matching uses substring tests plus a case-insensitive Levenshtein distance bounded by
 * getLevenshteinDistance, while the history methods read and write seachHistoryRepo.
 */
package co.galvania.android.core.search

import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.ContainsFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.Links
import co.galvania.android.core.api.hateoas.HateoasPropertyProxyDeserializer
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.components.list.avatar.model.AvatarIconModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.singleline.singleline_icon_left.SingleLineIconLeftModel
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.search.api.SearchApiResponse
import co.galvania.android.core.search.api.SearchApiService
import co.galvania.android.core.search.history.SearchHistoryItem
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.search.view.SearchListCell
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.date.DateTimeConverter
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.joda.time.DateTime
import kotlin.math.max
import kotlin.math.min

class SearchProvider constructor(
    internal val moduleManager: ModuleManager,
    val seachHistoryRepo: BaseRepository<SearchHistoryItem>,
    val spencerUriBuilder: SpencerUriBuilder,
    val routeManager: RouteManager,
    val searchApiService: SearchApiService,
    val spencerConfig: SpencerConfig
) {
    /**
     * Parser shared by every search call and configured once in init.
     */
    private val gsonParser: GsonParser

    init {
        // The DateTime and HateosPropertyProxy adapters let inline result objects that contain
        // those types be parsed in search, and the date format covers plain date fields.
        val gson =
            GsonBuilder().registerTypeAdapter(DateTime::class.java, DateTimeConverter()).registerTypeAdapter(HateosPropertyProxy::class.java, HateoasPropertyProxyDeserializer()).setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()

        gsonParser = GsonParser.fromGson(gson)
    }

    /**
     * Loads a single page by absolute URL; sourceOfAllPages passes this as the loader for
     * follow-up URLs, so those pages get the same "get_search" API handling.
     */
    fun sourceOfOnePage(url: String): Observable<SearchApiResponse> {
        return ApiUtils.addApiLogic(searchApiService.searchForAbsoluteUrl(url, "get_search"), "get_search")
    }

    fun sourceOfOneSearchPage(searchTerm: String, searchModel: String?): Observable<SearchApiResponse> {
        // With no search model, every registered bespoke source is queried along with the general
        // endpoint, and their items are merged into one response.
        val source: Observable<SearchApiResponse> = if (searchModel.isNullOrBlank())
            // Each map value is a function producing a URL, and it is invoked for each search
            // rather than stored.
            Observable.fromIterable(BespokeSearchManager.getBespokeSearchSources().values)
                .map { it() }
                .flatMap { url -> ApiUtils.addApiLogic(searchApiService.searchForBespokeUrl(url, searchTerm, searchModel, "get_search"), "get_search") }
                .toList()
                .toObservable()
                .zipWith(ApiUtils.addApiLogic(searchApiService.search(searchTerm, searchModel, "get_search"), "get_search"), BiFunction<List<SearchApiResponse>, SearchApiResponse, SearchApiResponse> { bespokeData, response ->
                    val fullData = mutableListOf<SearchApiResponse.SearchApiResponseItem>()
                    // Bespoke items come first, in the order their requests complete because
                    // flatMap does not keep source order, followed by the general endpoint's
                    // items. The copy keeps the general response's other fields, such as its
                    // links. With no bespoke sources, toList emits an empty list and the result is
                    // just the general response.
                    bespokeData.map { fullData.addAll(it.data) }
                    fullData.addAll(response.data)
                    response.copy(data = fullData)
                })
        else
            ApiUtils.addApiLogic(BespokeSearchManager.getBespokeSearchSources()[searchModel]?.invoke()?.let {
                // A model with a registered bespoke source uses that source's URL; any other
                // model, or a source whose function returns null, falls back to the general search
                // call with the model passed along.
                searchApiService.searchForBespokeUrl(it, searchTerm, searchModel, "get_search")
            } ?: searchApiService.search(searchTerm, searchModel, "get_search"), "get_search")
        return source
    }

    /**
     * Uses the same branching and merging as sourceOfOneSearchPage, but each request goes through
     * the addApiLogic overload that also receives a links extractor and sourceOfOnePage as the
     * loader for a URL.
     */
    fun sourceOfAllPages(searchTerm: String, searchModel: String?): Observable<SearchApiResponse> {
        val source: Observable<SearchApiResponse> = if (searchModel.isNullOrBlank())
            Observable.fromIterable(BespokeSearchManager.getBespokeSearchSources().values)
                .map { it() }
                .flatMap {
                    ApiUtils.addApiLogic(searchApiService.searchForBespokeUrl(it, searchTerm, searchModel, "get_search"),
                        "get_search", Function<SearchApiResponse, Links> { t -> t._links }, Function<String, Observable<SearchApiResponse>> { t -> sourceOfOnePage(t) })
                }
                .toList()
                .toObservable()
                .zipWith(ApiUtils.addApiLogic(searchApiService.search(searchTerm, searchModel, "get_search"), "get_search", Function<SearchApiResponse, Links> { t -> t._links }, Function<String, Observable<SearchApiResponse>> { t -> sourceOfOnePage(t) }),
                        BiFunction<List<SearchApiResponse>, SearchApiResponse, SearchApiResponse> { bespokeData, response ->
                            val fullData = mutableListOf<SearchApiResponse.SearchApiResponseItem>()
                            bespokeData.map { fullData.addAll(it.data) }
                            fullData.addAll(response.data)
                            response.copy(data = fullData)
                        })
        else
            ApiUtils.addApiLogic(BespokeSearchManager.getBespokeSearchSources()[searchModel]?.invoke()?.let {
                searchApiService.searchForBespokeUrl(it, searchTerm, searchModel, "get_search")
            } ?: searchApiService.search(searchTerm, searchModel, "get_search"), "get_search", Function<SearchApiResponse, Links> { t -> t._links }, Function<String, Observable<SearchApiResponse>> { t -> sourceOfOnePage(t) })
        return source
    }


    /**
     * Nothing here runs until the returned Single is subscribed, except the menu-item matching,
     * which happens at call time.
     */
    fun search(ctx: CoreActivity, searchTerm: String, source: Observable<SearchApiResponse>): Single<List<SearchResultGroup>> {
        // Each entry pairs a module with one API model name and the type to parse it into. Modules
        // with no mapping add nothing, and when two modules claim the same name, inline JSON is
        // parsed with the first enabled module's type.
        val searchModelMappings = moduleManager.enabledModules.flatMap { module -> module.getSearchDataMapping()?.map { mapping -> Triple(module, mapping.apiName, mapping.type) } ?: emptyList() }

        // Items carrying an inline object get jsonString set from that object's text, so the
        // branch below parses them instead of fetching by href.
        val apidata: Single<List<SearchResultGroup>> = source.flatMap { Observable.fromIterable(it.data) }
                .map { if (it.`object` != null) it.copy(jsonString = it.`object`.toString()) else it }
                .flatMap { apiData ->
                    val jsonString = apiData.jsonString
                    // An item with neither JSON nor href yields no payload and is silently
                    // dropped.
                    val payload: Observable<Any> = if (jsonString != null) {
                        // An unmapped model name or a null parse result is logged, and only that
                        // item is dropped; the others carry on.
                        val parsableClass = searchModelMappings.firstOrNull { it.second == apiData.spencer_model }?.third
                        val parsedClass = if (parsableClass != null) gsonParser.parseFromJsonString(jsonString, parsableClass) else null
                        if (parsedClass != null) Observable.just(parsedClass) else {
                            ServiceProvider.get(LoggingService::class.java).log(this, "Failed to parse object of type ${apiData.spencer_model}")
                            Observable.empty()
                        }
                    } else (if (apiData.href != null) {
                        // Every module that maps this model name may fetch it by href, and
                        // firstElement keeps whichever payload is emitted first and discards the
                        // rest.
                        Observable.fromIterable(searchModelMappings.filter { it.second == apiData.spencer_model })
                                .flatMap { (module, _, parsable) -> module.fetchSearchData(apiData.href, parsable) }
                                .firstElement()
                                .toObservable()
                    } else Observable.empty<Any>())
                            .onErrorResumeNext(object : Function<Throwable, ObservableSource<Any>> {
                                // This fallback is attached to the href branch, so a failed fetch
                                // is logged and turns that one item into nothing instead of ending
                                // the whole search.
                                override fun apply(t: Throwable): ObservableSource<Any> {
                                    ServiceProvider.get(LoggingService::class.java).log(this, t)
                                    return Observable.empty()
                                }
                            })
                    // Each payload travels with its item's API score and hits.
                    payload.map { SearchRequest(apiData.score, it, apiData.hits.map { hit -> SearchRequest.SearchHit(hit.key, hit.values) }) }
                }
                .toList()
                .toObservable()
                .flatMap { data ->
                    Observable.fromIterable(moduleManager.enabledModules)
                            .flatMap { module ->
                                module.onSearch(ctx, searchTerm, data)?.onErrorResumeNext(object : Function<Throwable, ObservableSource<List<SearchResultGroup>>> {
                                    // Every enabled module receives the complete request list and
                                    // returns its own groups. A module that returns null or fails
                                    // contributes nothing, and its error is logged. The per-module
                                    // lists are then flattened into one.
                                    override fun apply(throwable: Throwable): ObservableSource<List<SearchResultGroup>> {
                                        ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                                        return Observable.empty()
                                    }
                                }) ?: Observable.empty()

                            }
                }
                .toList()
                .map { it.flatten() }

        // The menu-item group is always included, even when it holds no results.
        val menuItemGroupResults = SearchResultGroup(ctx.getString(R.string.core_search_section_menu_items), SearchResultGroup.SearchResultType.MENU_ITEM, fetchSearchResultsFromMenuItems(ctx, searchTerm), null)

        // When API search is disabled, apidata is never subscribed, so no API request is made.
        val source2: Single<List<SearchResultGroup>> = if (spencerConfig.app.general.useApiSearch) {
            apidata
        } else Single.just(listOf())

        // merge subscribes in order and Observable.just emits at once, so the menu-item group
        // leads the list, followed by API groups in the order modules emit them.
        return Observable.merge(Observable.just(menuItemGroupResults), source2.toObservable().flatMap { Observable.fromIterable(it) }).toList()
    }

    private fun fetchSearchResultsFromMenuItems(ctx: CoreActivity, searchTerm: String): List<SearchResult> {
        // Used when a menu item has no image.
        val placeholderIcon = R.drawable.empty
        val results = mutableListOf<SearchResult>()

        // Add search results whose description contains or resembles the search term
        moduleManager.enabledModules.forEach { module ->
            module.getMenuItems(spencerUriBuilder)?.forEach { item ->
                val descriptionString = item.description?.let { ctx.getString(it) }

                // A missing description gives false here and is compared below as an empty string,
                // whose distance equals the term's length. For a one-character term that distance
                // is 1, within the threshold of 1, so such items match.
                val contains = descriptionString?.contains(searchTerm, true) ?: false

                if (contains || calculateLevenshteinDistance(descriptionString
                                ?: "", searchTerm) <= getLevenshteinDistance(searchTerm)) {
                    // The final distinctBy keeps the first entry per title, so an item found by
                    // description keeps its place ahead of later passes. Items from different
                    // modules that share a title collapse into one.
                    results += SearchResult(
                            null, null, generateMenuListitem(ctx, AvatarIconModel.focus(item.imageResourceId
                            ?: placeholderIcon), ctx.getString(item.title), null,
                            R.drawable.ico_chevron, item.uri),
                            ctx.getString(R.string.core_search_section_menu_items), module.getModuleName()
                    )
                }
            }
        }

        // Add search results whose title contains or resembles the search term
        moduleManager.enabledModules.forEach { module ->
            module.getMenuItems(spencerUriBuilder)?.forEach { item ->
                val title = ctx.getString(item.title)
                // Example: the term "Setings" fails the substring test on "Settings" but has
                // distance 1, within max(1, 7 / 3) = 2.
                if (title.contains(searchTerm, true) || calculateLevenshteinDistance(title, searchTerm) <= getLevenshteinDistance(searchTerm)) {
                    results += SearchResult(
                            null, null, generateMenuListitem(ctx, AvatarIconModel.focus(item.imageResourceId
                            ?: placeholderIcon), ctx.getString(item.title), null,
                            R.drawable.ico_chevron, item.uri),
                            ctx.getString(R.string.core_search_section_menu_items), module.getModuleName()
                    )
                }
            }
        }

        // Add search results with a keyword that resembles the search term
        moduleManager.enabledModules.forEach { module ->
            module.getMenuItems(spencerUriBuilder)?.forEach { item ->
                item.keywords.parseKeywords(ctx).forEach { keyword ->
                    if (calculateLevenshteinDistance(keyword, searchTerm) <= getLevenshteinDistance(searchTerm)) {
                        // Keywords use only the distance test, so a keyword must be close to the
                        // whole term. An item matching several keywords is added once per keyword
                        // before deduplication.
                        results += SearchResult(
                                null, null, generateMenuListitem(ctx, AvatarIconModel.focus(item.imageResourceId
                                ?: placeholderIcon), ctx.getString(item.title), null,
                                R.drawable.ico_chevron, item.uri),
                                ctx.getString(R.string.core_search_section_menu_items), module.getModuleName()
                        )
                    }
                }
            }
        }

        // Remove any possible dupes based on the title
        return results.distinctBy { (it.model as SearchListCell).title }
    }

    private fun generateHistoryComponent(content: String): SingleLineIconLeftModel {
        // Row with the recent-history icon; the term is also stored as the row's datamodel.
        val model = SingleLineIconLeftModel(ImageViewSource(ImageViewStyle(R.drawable.ico_recent, R.color.icons)), content, SingleLineTextStyle.Normal)
        model.enabled = IsEnabled.ENABLED_WITH_CLICK
        model.datamodel = content
        return model
    }

    private fun generateMenuListitem(activity: CoreActivity, avatarIconModel: AvatarBaseModel, title: String, subTitle: String?, iconResourceId: Int, deeplink: android.net.Uri): ComponentModel {
        // The cell carries one icon, paired with null.
        val model = SearchListCell(avatarIconModel,
                title,
                subTitle,
                listOf(Pair(ImageViewSource.icon(iconResourceId), null)))
        model.enabled = IsEnabled.ENABLED_WITH_CLICK
        // The click lambda keeps a reference to activity and navigates to the item's deep link
        // through routeManager.
        model.onClick = { _, _ -> routeManager.navigate(activity, deeplink) }
        return model
    }

    /**
     * Returns stored terms containing searchTerm, newest first, limited to originator when it is
     * non-blank.
     */
    fun getSearchHistory(searchTerm: CharSequence, originator: String?): List<Pair<SearchHistoryItem, SingleLineIconLeftModel>> {
        // Ordering by timestamp descending before distinctBy means each term keeps only its newest
        // row. For example, "shoes" saved by two originators at times 5 and 9 appears once, as the
        // row from time 9.
        val items = seachHistoryRepo
                .query(seachHistoryRepo
                        .startQuery()
                        .setWhereFilter(if (originator.isNullOrBlank())
                            ContainsFilter(SearchHistoryItem.constants.COLUMN_SEARCHTERM, searchTerm.toString())
                        else
                            AndFilter(
                                    ContainsFilter(SearchHistoryItem.constants.COLUMN_SEARCHTERM, searchTerm.toString()),
                                    EqualsFilter(SearchHistoryItem.constants.COLUMN_ORIGINATOR, originator ?: "")))
                        .setOrderBy(OrderBy.create(SearchHistoryItem.constants.COLUMN_TIMESTAMP, Order.DESC))
                ).toList().distinctBy { it.searchterm }

        // Blank stored terms are skipped, and each remaining row is paired with its list
        // component.
        return items.filter { it.searchterm.isNullOrBlank().not() }.map { Pair(it, generateHistoryComponent(it.searchterm)) }
    }

    fun saveSearchTerm(searchTerm: CharSequence, moduleName: String) {
        // Looks up the row for this exact term and module, so repeating a search refreshes its
        // timestamp instead of adding another row.
        val item = seachHistoryRepo.query(seachHistoryRepo.startQuery().setWhereFilter(AndFilter(
                EqualsFilter(SearchHistoryItem.constants.COLUMN_SEARCHTERM, searchTerm.toString()),
                EqualsFilter(SearchHistoryItem.constants.COLUMN_ORIGINATOR, moduleName)))
        ).single()


        val historyItem = if (item == null)
            SearchHistoryItem(searchTerm.toString(), moduleName, System.currentTimeMillis())
        else {
            item.timestamp = System.currentTimeMillis()
            item
        }

        // Writes either the new item or the existing one with its refreshed timestamp.
        seachHistoryRepo.addOrUpdate(historyItem)
    }

    /**
     * Calculates the Levenshtein distance between the two specified string
     * values.
     */
    fun calculateLevenshteinDistance(a: String, b: String): Int {
        // Both sides are lowercased so the distance ignores case, like the ignoreCase substring
        // tests it is combined with.
        val lhsLower = a.toLowerCase()
        val rhsLower = b.toLowerCase()

        val lhsLength = lhsLower.length
        val rhsLength = rhsLower.length

        // A single row of the dynamic-programming table. costs[j] holds the distance between the
        // current prefix of a and the first j characters of b, and starts at j for the empty
        // prefix of a.
        val costs = IntArray(rhsLower.length + 1) { i -> i }

        for (i in 1..lhsLength) {
            // Column 0 is the distance from the first i characters of a to the empty prefix of b.
            costs[0] = i

            // Holds the previous row's up-left diagonal value, which the substitution step needs
            // after costs[j - 1] has been overwritten.
            var nwKey = i - 1

            for (j in 1..rhsLength) {
                // Takes the cheaper of a deletion or insertion (one more than the neighbouring
                // cell) and a substitution, which is free when the characters are equal. Example:
                // "ab" against "b" leaves the row at [1, 1] after 'a' and [2, 1] after 'b', giving
                // 1.
                val cost = min(min(costs[j], costs[j - 1]) + 1,
                        if (lhsLower[i - 1] != rhsLower[j - 1]) nwKey + 1 else nwKey)
                // Saves the old costs[j] before it is replaced, so the next j sees it as its
                // diagonal.
                nwKey = costs[j]
                costs[j] = cost
            }
        }

        // After the last row this is the full distance. If a is empty, the loop never runs and the
        // result is b's length.
        return costs[rhsLower.length]
    }

    /**
     * The allowed edit distance for fuzzy menu matching is a third of the term length rounded down
     * and never below 1, e.g. 2 for "profile" (7 characters) and 1 for "faq".
     */
    fun getLevenshteinDistance(searchTerm: String) = max(1, searchTerm.length / 3)

    /**
     * Deletes stored history for every originator, whereas getSearchHistory can filter by one.
     */
    fun clear() {
        seachHistoryRepo.deleteAll()
    }
}
