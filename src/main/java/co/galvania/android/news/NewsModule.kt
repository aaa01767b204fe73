/*
 * Plugs the company news feature into the host app through the AbstractModule hooks: settings, a
 * menu entry, DI providers, sync, search, card types, push categories and a proxy event that opens
 * a news detail screen. Services are fetched lazily from koin on first use, not at construction.
 * The settings screen is a header cell followed by one switch per news topic. A tap on a switch
 * runs toggleTopicSubscription, which calls NewsService to subscribe or unsubscribe; on failure it
 * shows a dialog whose retry button runs the same toggle again. onSearch turns search requests
 * that carry NewsItemApiResponse data into a single result group.
 */
package co.galvania.android.news

import android.content.Context
import android.content.Intent
import android.view.View

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.componentsv2.control.switch_.SwitchModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchView
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchModel
import co.galvania.android.core.componentsv2.listcell.title.ListCellTitleModel
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.extensions.example
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.proxy.datamodels.ProxyEvent
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.news.api.INewsService
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.card.NewsCard
import co.galvania.android.news.card.NewsSiteCard
import co.galvania.android.news.card.NewsSocialDigestCard
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.model.NewsTopic
import co.galvania.android.news.search.NewsSearchModelType
import co.galvania.android.news.search.NewsSearchProvider

import com.obravia.android.spencer.news.R
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class NewsModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Each koin lookup waits until the property is first read, so building the module does not
     * need these services to be registered yet.
     */
    val newsService: NewsService by lazy { koin.get<NewsService>() }
    private val newsSearchProvider: NewsSearchProvider by lazy { koin.get<NewsSearchProvider>() }
    val hateosInliner by lazy { koin.get<HateoasInliner>() }
    private val feedService by lazy { koin.get<FeedService>() }
    private val spencerNewsAnalytics by lazy { koin.get<SpencerNewsAnalytics>() }

    /**
     * settings is a property with a getter, so every call here builds a fresh component stream
     * rather than reusing an old one.
     */
    override fun generateSettingConfigs(): List<SettingConfig> {
        return listOf(
                SettingConfig(
                        title = R.string.module_companynews_display_name,
                        icon = R.drawable.ico_news,
                        componentObservable = settings))
    }

    /**
     * clear() runs before setPath so that state left on the shared builder by earlier calls does
     * not leak into this menu URI.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem> {
        return listOf(MenuListItem(
                R.drawable.ico_news,
                "ico_news",
                R.string.module_companynews_menu_item_overview,
                R.string.module_companynews_menu_item_overview_description,
                keywords = MenuListItemKeyword(R.string.module_companynews_menu_item_overview_keywords, "/"),
                name = R.string.module_companynews_display_name,
                uri = spencerUriBuilder.clear().setPath("module_companynews/overview").build(),
                identifier = "news"))
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(NewsModuleDI(appContext, getConfig()))
    }

    override fun onAppLaunch() {
        // Remove all live news item cards from the feed
        feedService.removeCardsForType("card_news_item")
    }

    /**
     * The sync result becomes an Observable, and each value it emits is wrapped with this module
     * and the label "company news".
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        return newsService.sync()
                .toObservable()
                .map { ModuleSyncResult(this, "company news", it) }
    }

    /**
     * The lazy block builds the sample message once, on first read. Its URI targets item_detail
     * with news_item_id=5 and is_public=false.
     */
    override val examplePushNotifications: List<IMSRemoteMessage> by lazy {
        listOf(
                IMSRemoteMessage::class.example("module_companynews/item_detail?news_item_id=5&is_public=false", "Companynews", "test")
        )
    }

    override fun getInAppDestinations(): List<Any> {
        return listOf(NewsDestination(context))
    }

    override fun getSearchDataMapping(): List<SearchModelType> {
        return listOf(NewsSearchModelType.NEWS_ITEM())
    }

    /**
     * Requests whose data is not a NewsItemApiResponse are dropped. Each one kept is expanded
     * through the "get_news_item_detail" HATEOAS transformer, mapped to a news item and turned
     * into a SearchResult. toList gathers every result into one list, which is wrapped in a single
     * group. If no request matches, the group is still emitted, with an empty list.
     */
    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        return Observable.fromIterable(searchRequests).filter {
            it.data is NewsItemApiResponse
        }.flatMap {
            // The last map names its parameter n, so `it` there is the outer SearchRequest. The
            // pair therefore holds the request first and the mapped news item second.
            Observable.just(it.data as NewsItemApiResponse)
                    .compose(hateosInliner.createHateoasTransformer("get_news_item_detail"))
                    .map { newsService.mapApiNewsItemToNewsItem(it) }
                    .map { n -> Pair(it, n) }
        }.map {
            SearchResult(it.first, NewsSearchModelType.NEWS_ITEM(),
                    newsSearchProvider.createNewsListItem(it.first, it.second), analyticsType = "news", originator = moduleName)
        }.toList().map {
            // Every result sets originator to moduleName, so the detail intent gets
            // "module_companynews" when results exist; with no results firstOrNull is null and the
            // fallback is used.
            listOf(SearchResultGroup(context.getString(R.string.module_companynews_display_name), SearchResultGroup.SearchResultType.MODULE_RESULT, it, newsSearchProvider.createSearchDetailIntent(act, query, it.firstOrNull()?.originator ?: "")))
        }.toObservable()
    }

    override fun getSearchComponents(): List<Pair<Int, Class<*>>>? {
        return null
    }

    override fun getAnalyticsName(): String {
        return "company_news"
    }

    override fun getModuleName(): String {
        return "module_companynews"
    }

    /**
     * All three card types use the same card_cell layout and differ only in the card class that
     * fills it.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> {
        return hashMapOf(
                Pair("card_news", Pair(R.layout.card_cell, NewsCard::class.java)),
                Pair("card_site_news", Pair(R.layout.card_cell, NewsSiteCard::class.java)),
                Pair("card_social_digest", Pair(R.layout.card_cell, NewsSocialDigestCard::class.java))
        )
    }

    override fun getSupportedPushCategoryNames(): ArrayList<String> {
        return arrayListOf("news-item", "news-digest")
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
        return null
    }

    /**
     * INewsService is looked up on each call instead of through a lazy field. The request and
     * ApiUtils.addApiLogic use the same "get_news_item_detail" key as the transformer in onSearch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        // The requested type is not checked; the values are the API responses the search mapping
        // names (NewsItemApiResponse), the type onSearch keeps.
        return ApiUtils.addApiLogic(koin.get<INewsService>().requestNewsItemDetail(url, "get_news_item_detail"), "get_news_item_detail") as Observable<T>
    }

    /**
     * This list is built when the module is constructed, but the lambda runs only when an
     * "open_news_detail" event arrives. An event that is null, or has no newsId, is ignored.
     */
    override val proxyEvents: List<ProxyEvent<*>> = listOf(ProxyEvent("open_news_detail", NewsDetailActivity.NewsDetailProxyEvent::class.java, {
        if (it?.newsId != null) {
            val newsDetailIntent = NewsDetailActivity.create(context, it.newsId)
            // context is not necessarily an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from a context that is not one.
            newsDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(newsDetailIntent)
        }
    }))

    override fun onForeground() {
        // Not used
    }

    override fun onBackground() {
        // Not used
    }

    override fun onLogin(isNewUser: Boolean) {
        // Not used
    }

    override fun onLogout() {
        // Not used
    }

    override fun onKill() {
        // Not used
    }

    override fun onUserInfoReceived(user: SpencerUser) {
        // Not used
    }

    override fun onPushReceived(push: PushModel): Boolean {
        // Not used
        return false
    }

    override fun getPermissions(): List<IModulePermission>? {
        // Not used
        return null
    }

    override fun getThemeName(): String {
        // Not used
        return ""
    }

    override fun getDisplayName(): Int? {
        return R.string.module_companynews_display_name
    }

    /**
     * fromIterable emits the header synchronously before mergeWith subscribes to the topic stream,
     * so the header always comes first. Analytics is tracked once per topic list emitted, not once
     * per topic. Each list is sorted by sortPosition before its switches are created, and a later
     * list emits a new set of switches.
     */
    private val settings: Observable<ComponentModel>
        get() = Observable.fromIterable(newsModuleSettings)
                .mergeWith(
                        newsService.getTopicSubscriptions()
                                .doOnNext { spencerNewsAnalytics.trackScreenSettings() }
                                .flatMap { Observable.fromIterable(it.sortedBy { topic -> topic.sortPosition }) }
                                .map {
                                    // This runs once per emitted topic.
                                    topicToSwitchItem(it)
                                }
                )

    /**
     * A new list holding only the subscriptions title is built on every read.
     */
    private val newsModuleSettings: List<ComponentModel>
        get() {
            val settings = ArrayList<ComponentModel>()
            settings.add(ListCellTitleModel(R.string.module_companynews_settings_subscriptions))
            return settings
        }

    /**
     * A switch is clickable only when the topic is not a default topic and canUnsubscribe is true;
     * otherwise it is disabled.
     */
    private fun topicToSwitchItem(topic: NewsTopic): FormCellSwitchModel {
        val title = topic.getName(context)
        val switchModel = SwitchModel(topic.subscribed)
        switchModel.setEnabled(if (!topic.is_default && topic.canUnsubscribe) IsEnabled.ENABLED_WITH_CLICK else IsEnabled.DISABLED)
        // toggleTopicSubscription reads the view's current checked state to choose subscribe or
        // unsubscribe. It is called before the model flag flips, and it only starts the request
        // rather than waiting for it.
        switchModel.setOnClick { view, _ ->
            this.toggleTopicSubscription(view as SwitchView, topic)
            switchModel.isChecked = !switchModel.isChecked
        }
        return FormCellSwitchModel(title, null, switchModel)
    }

    /**
     * ErrorResolver turns the throwable, wrapped by ApiException.fromThrowable, into the dialog's
     * title, body and exception. Retry runs the toggle again with the same view and topic. A
     * failed request never calls setChecked, so the retry goes in the same direction.
     */
    private fun showSettingsError(view: SwitchView, topic: NewsTopic, throwable: Throwable) {
        val notificationErrorResponse = ErrorResolver.resolveError(this.context, ApiException.fromThrowable(throwable))

        val title = notificationErrorResponse.title.toString()
        val body = notificationErrorResponse.body.toString()
        val btnLeftTitle = context.getString(co.selrania.android.spencer.core.R.string.core_general_cancel)
        val btnRightTitle = context.getString(co.selrania.android.spencer.core.R.string.core_general_retry)
        val dialog = BasicDialogFragment.getInstance(title, body, btnLeftTitle, btnRightTitle, notificationErrorResponse.exception)
        dialog.setBtnLeftListener(View.OnClickListener { dialog.dismiss() })
        dialog.setBtnRightListener(View.OnClickListener {
            dialog.dismiss()
            toggleTopicSubscription(view, topic)
        })
        // The dialog appears only when the view's context resolves to a CoreActivity with a
        // fragment manager; otherwise nothing is shown, although the caller still logs the error.
        val activity: CoreActivity? = view.context.asCoreActivity()
        activity?.supportFragmentManager?.let { dialog.show(it, "error_dialog") }
    }

    /**
     * A topic with no id returns at once, before any request is made. A checked view means the
     * topic is subscribed, so it is removed; an unchecked view means it is subscribed to. In both
     * cases the loading spinner is on from subscription until success or error.
     */
    internal fun toggleTopicSubscription(view: SwitchView, topic: NewsTopic) {
        val topicId = topic.id ?: return
        if (view.isChecked()) {
            // observeOn(mainThread) makes the success and error callbacks, which change the view
            // and show a dialog, run on the main thread.
            newsService.removeTopicSubscription(topic.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.loading = true }
                    .doFinally { view.loading = false }
                    .subscribe({ response ->
                        view.setChecked(false)
                        // The settings key is built from the topic id; for example, id 7 gives
                        // "SUBSCRIBED_TO_7", which is then marked true.
                        userSettings.setHasDone("SUBSCRIBED_TO_{{TOPIC_ID}}".replace("{{TOPIC_ID}}", topicId.toString()), true)
                    }, { throwable ->
                        showSettingsError(view, topic, throwable)
                        // The error is logged after the dialog is shown; the dialog does not wait
                        // for the user before logging happens.
                        ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                    }, {})
        } else {
            // On success the switch is set to checked; unlike removal, no user setting is
            // recorded.
            newsService.subscribeToTopic(topic.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.loading = true }
                    .doFinally { view.loading = false }
                    .subscribe({ response -> view.setChecked(true) }, { throwable ->
                        showSettingsError(view, topic, throwable)
                        ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                    }, {})
        }
    }
}
