/*
 * Shows one news article, whose id comes from the launching intent, inside a collapsing app bar
 * with a header image over a list of rows. onCreate wires the app bar fade, then loadData checks
 * the bookmark state and fetches the article. A public article is handed to the website route and
 * the activity finishes. Otherwise the header, web content, author, attachments and linked news
 * become rows for a multi-type adapter, survey cards are inserted as they arrive, and the
 * GetStream activity is loaded to drive the reaction bar. Reactions change the local counts and
 * the bar before the network calls run, and lifecycle hooks send show, hide, ping and scroll
 * events.
 */
package co.galvania.android.news.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.onClick
import co.selrania.android.kotlin.setHeight
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarImageModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.toplabel.TopLabelAvatarModel
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.componentsv2.container.cardscontainer.CardsContainerHolder
import co.galvania.android.core.componentsv2.container.cardscontainer.CardsContainerModel
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature
import co.galvania.android.core.componentsv2.footer.NewsReactionActionModel
import co.galvania.android.core.componentsv2.footer.NewsReactionActionView
import co.galvania.android.core.componentsv2.listcell.extended.avatar.ListCellExtendedAvatarModel
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedModel
import co.galvania.android.core.componentsv2.listcell.title.ListCellTitleModel
import co.galvania.android.core.componentsv2.shared.SharedComponentsManager
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import co.galvania.android.core.getstream.api.GetStreamApiService
import co.galvania.android.core.image.ImageDetailActivity
import co.galvania.android.core.image.Images
import co.galvania.android.core.measurements.EventHubManager
import co.galvania.android.core.media.MediaService
import co.galvania.android.core.media.SpencerFileManager
import co.galvania.android.core.media.SpencerMimeType
import co.galvania.android.core.module.shared.ModuleSharedCallbackModel
import co.galvania.android.core.module.shared.ModuleSharedCallbacks
import co.galvania.android.core.proxy.datamodels.ProxyDataModel
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.storage.UserSettings
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.replaceAppName
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.bookmarks.BookmarkState
import co.galvania.android.news.bookmarks.Bookmarked
import co.galvania.android.news.bookmarks.Unbookmarked
import co.galvania.android.news.component.CompanyNewsHeaderModel
import co.galvania.android.news.component.CompanyNewsWebviewModel
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.model.SPReaction
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R
import com.github.pgreze.reactions.ReactionPopup
import com.github.pgreze.reactions.ReactionsConfigBuilder
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Callback
import io.getstream.core.models.EnrichedActivity
import io.getstream.core.models.Reaction
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.news_detail_activity.*
import org.koin.android.ext.android.inject

/**
 * Activity showing a detailed view of a single news item.
 * <p>
 * The [NewsDetailActivity] has an "Expandable AppBar", meaning it shows a large header image
 * that collapses when the user scrolls the page.
 */
class NewsDetailActivity : CoreActivity() {

    private val newsService: NewsService by inject()
    private val picasso: SpencerPicasso by inject()
    internal val routeManager: RouteManager by inject()
    internal val spencerUriBuilder: SpencerUriBuilder by inject()
    internal val mediaService: MediaService by inject()
    internal val eventHubManager: EventHubManager by inject()
    private val getstreamApiService: GetStreamApiService by inject()

    /**
     * Assigned only in initRecyclerView. Survey cards are added through it, which works because
     * loadSurveys is started only after showNewsItem has built the adapter.
     */
    internal lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>
    /**
     * Set only when the article has content. Until the article loads it is null, so the resume and
     * pause forwarding does nothing.
     */
    private var companyNewsWebViewModel: CompanyNewsWebviewModel? = null
    /**
     * The reaction the UI shows as the user's own. addReaction and deleteReactions set it before
     * their network calls complete.
     */
    private var currentReaction: SPReaction? = null
    /**
     * The stream Reaction object needed for deletion. It is taken from the loaded activity,
     * replaced by the result of addReaction, and cleared only after a delete completes.
     */
    private var ownStreamReaction: Reaction? = null
    /**
     * Stays null until loadStreamActivity succeeds. While it is null, getSplitActionConfig returns
     * null and handleReaction ignores input.
     */
    private var streamActivity: EnrichedActivity? = null
    /**
     * Holds at most one ping timer at a time, because startTimer cancels the previous one and
     * onPause cancels and clears it.
     */
    private var timer: Timer? = null

    /**
     * The same list object is passed to the adapter. Rows change by mutating this list and then
     * calling the matching notify method.
     */
    private val componentList: MutableList<ComponentModel> = mutableListOf()
    /**
     * Keyed by the survey id parsed to an Int, so the string "12.0" is stored under 12.
     */
    internal val loadedCards: MutableMap<Int, SpencerTemplateCard<*>> = mutableMapOf()
    /**
     * Read lazily from the intent extra. It is 0 when the extra is missing.
     */
    internal val newsId: Int by lazy { intent.getIntExtra(KEY_NEWS_ID, 0) }
    private val returnIntent = Intent()

    /**
     * Null until the bookmark check posts a value. While it is null, tapping the bookmark button
     * does nothing.
     */
    private val bookmarkState: MutableLiveData<BookmarkState> = MutableLiveData()
    /**
     * Empty until a non-public article has loaded.
     */
    private var newsTitle: String = ""
    /**
     * Receives the raw scrollY of the list, and initListeners debounces it into scroll events.
     */
    private val scrollSubject = PublishSubject.create<Int>()
    private val userSettings: UserSettings by inject()
    private val localeManager: LocaleManager by inject()
    /**
     * Maps a reaction key to its count, copied from the stream activity. Adds and deletes change
     * it locally so the summary updates without waiting for the server.
     */
    private var streamReactionCounts = mutableMapOf<String, Int>()
    /**
     * Read once when the activity is constructed, with false when the setting is absent.
     * hideExplainer flips it to true.
     */
    private var shouldHideReactionExplainer = userSettings.getBoolean(USER_SETTING_HIDE_REACTION_EXPLAINER)
            ?: false
    /**
     * Built on first use, as the touch listener in getSplitActionConfig. Icons and texts both come
     * from SPReaction.values() in enum order, so a selected position maps back to the entry with
     * the same index.
     */
    private val reactionPopup: ReactionPopup by lazy {
        ReactionPopup(
            this,
            ReactionsConfigBuilder(this)
                .withReactions(SPReaction.values().map { it.icon }.toIntArray())
                .withReactionTexts { position -> getLocaleString(SPReaction.values()[position].text) }
                .build()
        ) { position ->
            SPReaction.values().getOrNull(position)?.let { handleReaction(it) }
            true
        }.apply {
            // Closing the popup in any way marks the explainer as seen for good.
            setOnDismissListener { hideExplainer() }
        }
    }
    override val useDefaultTracker: Boolean
        get() = false
    override fun getScreenName(): String = "screen_module_news_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.news_detail_activity)

        // setContentView must come first because every step below touches views from the layout.
        // initState observes bookmarkState after loadData starts, but the value is posted
        // asynchronously and LiveData hands the latest value to a new observer, so no state is
        // missed.
        loadListeners()
        loadData()
        initState()
        initListeners()
        registerSharedModulesCallback()
    }

    @Suppress("SwallowedException")
    private fun startTimer() {
        try {
            // Cancel any earlier timer so repeated resumes never leave two timers pinging.
            timer?.cancel()
            timer = Timer().apply {
                // The first run is after 30 s and then every 30 s, on the Timer's own background
                // thread. pingCount belongs to this task, so each resume starts again at zero and
                // sends at most 20 pings, about ten minutes, while the timer keeps running until
                // onPause cancels it.
                scheduleAtFixedRate(object : TimerTask() {

                    var pingCount: Int = 0

                    override fun run() {
                        if (pingCount < ME_PING_MAX_COUNT) {
                            eventHubManager.sendEvent(
                                applicationContext,
                                "news",
                                "ping",
                                mapOf("publication_id" to newsId))
                            pingCount++
                        }
                    }
                }, ME_PING_INTERVAL_MS, ME_PING_INTERVAL_MS)
            }
        } catch (e: Throwable) {
            // Losing the ping timer is not critical, so the error is only logged
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            // Clearing the field makes the cancel in onPause a no-op after a failed start.
            timer = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The entry point is lowercased and stripped of underscores, so a value printing as
        // FROM_LIST is sent as fromlist.
        eventHubManager.sendEvent(
            applicationContext,
            "news",
            "show",
            mapOf("publication_id" to newsId,
                    "entry_point" to entryPoint.toString().toLowerCase().replace("_", "")))
        companyNewsWebViewModel?.onResume?.invoke()
        // Restarts pinging on every resume, with a fresh count.
        startTimer()
    }

    override fun onPause() {
        // The hide event records how far the list was scrolled when the user left, using the same
        // rounding as the scroll events.
        eventHubManager.sendEvent(
            applicationContext,
            "news",
            "hide",
            mapOf("publication_id" to newsId,
                    "percentage" to getScrollPercentage()))
        companyNewsWebViewModel?.onPause?.invoke(isFinishing)
        // Cancelled and cleared so that no pings are sent while paused.
        timer?.cancel()
        timer = null
        super.onPause()
    }

    private fun initState() {
        bookmarkState.observe(this, Observer {
            // Null values and any other BookmarkState subtype leave the icon unchanged.
            if (it != null) {
                if (it is Bookmarked)
                    setBookmarked()
                else if (it is Unbookmarked)
                    setUnbookmarked()
            }
        })
    }

    private fun initRecyclerView(initialCollection: List<ComponentModel>, newsItem: NewsItem) {
        lst_items.layoutManager = LinearLayoutManager(this)

        // Clearing first means a second call replaces the rows instead of appending to them.
        componentList.clear()
        componentList.addAll(initialCollection)

        // The view type registry is the shared component types followed by the two news-specific
        // layout and model pairs, joined by flatten.
        adapter = MultiTypeBindableRecyclerViewAdapter(this,
            listOf(
                ComponentLibrary.allTypes,
                listOf(
                    Pair(R.layout.list_cell_company_news_header, CompanyNewsHeaderModel::class.java),
                    Pair(R.layout.list_cell_company_news_webview, CompanyNewsWebviewModel::class.java))
            ).flatten(),
            componentList)

        lst_items.adapter = adapter
    }

    private fun loadSurveys(newsItem: NewsItem) {
        // Articles without surveys skip this step. Each emitted survey map gets its own answers
        // request and card.
        newsItem.surveys?.also { ids ->
            newsService.loadSurveys(ids)
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    createSurveyCards(it)
                }, {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                })
        }
    }

    private fun createSurveyCards(surveyMap: Map<String, Any>) {
        // Gson reads numbers as doubles, so an id 12 arrives as 12.0 and is sent as "12".
        newsService.loadSurveyAnswers(surveyMap["id"].toString().toDouble().toInt().toString())
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The card gets the survey and its answers wrapped by createSurveyDict.
                addCard(createSurveyDict(surveyMap, it))
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                // If the answers cannot be loaded, the card is still shown, with an empty answers
                // map.
                addCard(createSurveyDict(surveyMap, emptyMap()))
            })
    }

    private fun addCard(surveyMap: Map<String, Any>) {
        // When the resolver returns null for this map, no row is added.
        val card = SharedComponentsManager.resolveCard("FORMS_SURVEY_CARD", surveyMap,
            styleFeature = DefaultStyleFeature.Focus)
        if (card != null) {
            val survey = surveyMap["survey"] as? Map<String, Any?>
            // surveyMap here is the wrapper from createSurveyDict, so the id is read from the
            // original survey stored under "survey".
            val surveyId = survey?.get("id")?.toString() ?: ""
            // The built list always holds at least the header and the trailing space, so index 2
            // is in range. With web content, the card lands right after the header and the web
            // view row.
            componentList.add(2, CardsContainerModel(listOf(CardsContainerHolder(
                id = surveyId,
                card = card
            ))))
            // The string id is parsed through Double, so "12.0" becomes 12.
            loadedCards[surveyId.toDouble().toInt()] = card
            // Every card is inserted at the same index, so a survey that arrives later appears
            // above one that arrived earlier.
            adapter.notifyItemInserted(2)
            card.updateStyle()
        }
    }

    /**
     * Bundles the raw survey, its answers and the article id under the three keys passed to the
     * FORMS_SURVEY_CARD resolver.
     */
    private fun createSurveyDict(surveyMap: Map<String, Any?>, surveyAnswers: Map<String, Any?>) = hashMapOf(
        "survey" to surveyMap, "survey_answers" to surveyAnswers, "news_id" to newsId)

    internal fun loadData() {
        // The bookmark check runs first and posts its state with postValue, which also works off
        // the main thread. Only then does flatMap fetch the article detail. The map result itself
        // is discarded.
        val disposable = newsService.checkBookmarkedNewsForId(newsId)
            .map {
                if (it) {
                    bookmarkState.postValue(Bookmarked())
                } else {
                    bookmarkState.postValue(Unbookmarked())
                }
            }
            .flatMap { newsService.getNewsDetailForId(newsId, true, false) }
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { skeleton_loader.showLoading(true) }
            .doFinally { skeleton_loader.showLoading(false) }
            .subscribe({
                // A public article is opened in the website route with its remote URL encoded as a
                // query value, and this activity finishes without showing anything.
                if (it.isPublic) {
                    routeManager.navigate(
                        this,
                        spencerUriBuilder.clear()
                            .setPath("core/website")
                            .setParam("url", Uri.encode(it.remoteUrl))
                            .build())
                    finish()
                } else {
                    // showNewsItem has to run before loadSurveys, because survey cards are
                    // inserted into the adapter it creates.
                    showNewsItem(it)
                    loadSurveys(it)
                    loadStreamActivity(it)
                    newsTitle = it.title
                }
            }, LoadDataErrorConsumer<NewsItem>(this))
        compositeDisposable += disposable
    }

    private fun loadStreamActivity(newsItem: NewsItem) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Load activity ${newsItem.activityId}")
        // Without an activity id the reaction bar is never bound.
        if (newsItem.activityId == null) return
        val activityId = newsItem.activityId
        val disposable: Disposable = getstreamApiService.getActivity(activityId)
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ activity ->
                streamActivity = activity

                // Own reactions of all kinds are flattened, and only the first one is kept as the
                // user's reaction.
                ownStreamReaction = streamActivity?.ownReactions?.values?.flatten()?.firstOrNull()
                currentReaction = ownStreamReaction?.kind?.let { SPReaction.fromString(it) }
                // Counts are converted to Int. A missing count map becomes an empty one.
                streamReactionCounts = streamActivity?.reactionCounts?.mapValues { it.value.toInt() }?.toMutableMap()
                    ?: mutableMapOf()
                // getSplitActionConfig gives null when the REACTIONS flag is off, so the bar is
                // bound only when reactions are enabled. Later changes go through updateModel.
                getSplitActionConfig()?.also {
                    (findViewById<View>(R.id.split_action) as NewsReactionActionView).bind(it, 0)
                }
                ServiceProvider.get(LoggingService::class.java).log(this, "FETCHED ACTIVITY")
                ServiceProvider.get(LoggingService::class.java).log(this, activity)
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
        compositeDisposable += disposable
    }

    private fun initListeners() {
        btn_bookmark.setOnClickListener { onBookmarkNewsButtonClicked() }

        // debounce lets a value through only after 1 s without scrolling, and skip(1) drops the
        // first such value. The event then recomputes the percentage from the list, ignores the
        // emitted scrollY, and sends nothing at 0 or while finishing.
        scrollSubject
            .debounce(ME_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val scrollPercentage = getScrollPercentage()
                if (scrollPercentage > 0 && !isFinishing) {
                    eventHubManager.sendEvent(
                        applicationContext,
                        "news",
                        "scroll",
                        mapOf("publication_id" to newsId,
                                "percentage" to scrollPercentage))
                }
            }
    }

    private fun setBookmarked() {
        btn_bookmark.setImageDrawable(getDrawable(R.drawable.ico_bookmark_solid))
    }

    private fun setUnbookmarked() {
        btn_bookmark.setImageDrawable(getDrawable(R.drawable.ico_bookmark))
    }

    private fun onBookmarkNewsButtonClicked() {
        // A tap before the bookmark check has answered falls into the null branch and is ignored.
        when (bookmarkState.value) {
            is Bookmarked -> unbookmark(newsId)
            is Unbookmarked -> bookmark(newsId)
            null -> {}
        }
    }

    private fun unbookmark(newsId: Int) {
        // The state, and with it the icon, changes only after the server call succeeds. Failures
        // go to UnbookmarkErrorConsumer.
        val disposable = newsService.unbookmarkNewsItem(newsId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bookmarkState.value = Unbookmarked()
            }, UnbookmarkErrorConsumer<Any>(this))
        compositeDisposable += disposable
    }

    private fun bookmark(newsId: Int) {
        // The button switches to solid only after the server confirms. Failures go to
        // BookmarkErrorConsumer.
        val disposable = newsService.bookmarkNewsItemForId(newsId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bookmarkState.value = Bookmarked()
            }, BookmarkErrorConsumer<Any>(this))
        compositeDisposable += disposable
    }

    private fun showNewsItem(newsItem: NewsItem) {
        container_news.setBackgroundColor(getSupportColor(R.color.neutral_6))
        loadImage(newsItem)
        // initRecyclerView creates a new adapter over the rows built from the article.
        initRecyclerView(generateNewsDetailsComponents(newsItem), newsItem)
        adapter.notifyDataSetChanged()
        // The scroll listener is attached only after the rows exist, so no scroll events fire
        // before the content loads.
        lst_items.setOnScrollChangeListener { _, _, scrollY, _, _ -> scrollSubject.onNext(scrollY) }
    }

    private fun generateNewsDetailsComponents(newsItem: NewsItem): List<ComponentModel> {
        // The row order is header, web content if any, author if shown, attachments block, linked
        // news block and a trailing space. addCard's index 2 depends on this order.
        val finalCollection = mutableListOf<ComponentModel>(
            getNewsHeader(newsItem)
        )

        if (newsItem.content != null) {
            // The same model is added as a row and kept in companyNewsWebViewModel for lifecycle
            // forwarding.
            with(CompanyNewsWebviewModel(newsId, newsItem.title, newsItem.content, newsService.getBlackList())) {
                finalCollection.add(this)
                companyNewsWebViewModel = this
            }
        }

        getAuthor(newsItem)?.also { authorComponent ->
            finalCollection.add(authorComponent)
        }

        finalCollection.addAll(getAttachments(newsItem))
        finalCollection.addAll(getLinkedNews(newsItem))
        finalCollection.add(SpaceModel.Inline.L(this))

        return finalCollection
    }

    private fun hideExplainer() {
        // Runs its body once. The flag is stored in user settings and in the field, then the bar
        // is rebuilt without the explainer text.
        if (!shouldHideReactionExplainer) {
            userSettings.setBoolean(USER_SETTING_HIDE_REACTION_EXPLAINER, true)
            shouldHideReactionExplainer = true

            getSplitActionConfig()?.also {
                (findViewById<View>(R.id.split_action) as NewsReactionActionView).updateModel(it)
            }
        }
    }

    private fun getSplitActionConfig(): NewsReactionActionModel? {
        // Returns null while the stream activity is not loaded or the REACTIONS flag is off.
        // Callers then leave the bar untouched.
        if (streamActivity == null || !SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.REACTIONS)) return null

        val totalReactions = streamReactionCounts.values.sum()
        val explainer = if (!shouldHideReactionExplainer) getLocaleString(R.string.module_companynews_reactions_tutorial).replaceAppName(
            this) else null
        // Zero counts are dropped and the rest are sorted by count, highest first. For counts a:3,
        // b:0, c:5 the summary shows c then a, with a total of 8. Keys for which fromString gives
        // null are dropped by mapNotNull.
        val topReactions = streamReactionCounts.filter { it.value > 0 }
            .entries
            .sortedByDescending { it.value }
            .mapNotNull { SPReaction.fromString(it.key) }
        val topIcons = topReactions.map { it.icon }
        // With no own reaction, the button shows the solid like icon tinted with the icons color
        // and the text of SPReaction.default.
        val iconStyle = currentReaction?.iconImage ?: ImageViewStyle(R.drawable.ico_like_solid, R.color.icons)
        val reactionText = currentReaction ?: SPReaction.default

        // The popup is attached as a touch listener on the left button, so it opens from touch
        // input rather than a click listener.
        return NewsReactionActionModel(
            btnLeftImg = iconStyle,
            btnLeftTitle = getLocaleString(reactionText.text),
            btnLeftListener = null,
            btnLeftTouchListener = reactionPopup,
            btnLeftColor = getColor(currentReaction?.color ?: R.color.neutral_solid_90),
            summaryImages = topIcons.map { ImageViewSource(ImageViewStyle(it)) },
            summaryCount = totalReactions,
            explainerText = explainer)
    }

    private fun deleteReactions(): Observable<Boolean> {
        // Returns a single false when there is no activity or no own reaction to remove.
        val activityId = streamActivity?.id ?: return Observable.just(false)
        val reaction = ownStreamReaction ?: return Observable.just(false)

        currentReaction = null
        // The user's reaction is cleared and its count lowered before the network call. max keeps
        // a count of 0 at 0 rather than going negative.
        val newReactionCount = max(0, (streamReactionCounts[reaction.kind] ?: 0) - 1)
        streamReactionCounts[reaction.kind] = newReactionCount

        // Starting from just(reaction) means deleteReaction is called only when the stream is
        // subscribed. In the concat used for switching, the delete therefore runs before the add
        // is subscribed.
        return Observable.just(reaction)
            .flatMap { getstreamApiService.deleteReaction(it) }
            .bindOnLifecycle(this)
            .doOnComplete {
                // ownStreamReaction is cleared only once the delete completes.
                ownStreamReaction = null
                ServiceProvider.get(LoggingService::class.java).log(this, "Removed reaction: ${reaction.kind}")
                eventHubManager.sendEvent(
                    this,
                    "news",
                    "reaction_removed",
                    mapOf("publication_id" to newsId,
                            "activity_id" to activityId))
            }
    }

    private fun addReaction(reaction: SPReaction): Observable<Boolean> {
        val activityId = streamActivity?.id ?: return Observable.just(false)

        // The new reaction and its incremented count are set right away, so the bar can show them
        // before the server answers.
        currentReaction = reaction
        val newReactionCount = (streamReactionCounts[reaction.key] ?: 0) + 1
        streamReactionCounts[reaction.key] = newReactionCount

        return getstreamApiService.addReaction(activityId, reaction.key)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The returned Reaction is stored on the main thread, so a later switch or removal
                // has the object it needs to delete.
                ownStreamReaction = it
                true
            }
            .bindOnLifecycle(this)
            .doOnComplete {
                ServiceProvider.get(LoggingService::class.java).log(this, "Added reaction: ${reaction.key}")
                eventHubManager.sendEvent(
                    this,
                    "news",
                    "reaction_added",
                    mapOf("publication_id" to newsId,
                            "reaction_type" to reaction.key,
                            "activity_id" to activityId))
            }
    }

    private fun handleReaction(reaction: SPReaction?) {
        streamActivity?.let {
            // Does nothing without a loaded activity, or when the chosen reaction has the same key
            // as the current one.
            if (currentReaction?.key != reaction?.key) {
                val disposable = when {
                    reaction == null -> deleteReactions()
                    // When switching reactions, concat subscribes to the add only after the delete
                    // has completed.
                    ownStreamReaction != null -> Observable.concat(deleteReactions(), addReaction(reaction))
                    else -> addReaction(reaction)
                }

                // The bar is redrawn from the state just changed, before either network call has
                // run.
                getSplitActionConfig()?.also {
                    (findViewById<View>(R.id.split_action) as NewsReactionActionView).updateModel(it)
                }

                // The calls are subscribed on the io scheduler. Errors are only logged.
                disposable
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, {
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                    })
            }
        }
    }

    private fun getNewsHeader(newsItem: NewsItem): CompanyNewsHeaderModel {
        // The header has no media or counters. Topics become highlighted tags with their names
        // resolved through getName(this).
        val newsHeaderComponent = CompanyNewsHeaderModel(
            media = null,
            timeStamp = newsItem.publishedAt,
            leftCounterImage = null, leftCount = null, rightCounterImage = null, rightCount = null,
            title = newsItem.title,
            tags = newsItem.topics.map { TagModel(it.getName(this), TagModel.State.HIGHLIGHT) }
        )
        // The full NewsItem is attached to the header model as its datamodel.
        newsHeaderComponent.datamodel = newsItem
        return newsHeaderComponent
    }

    private fun getAuthor(newsItem: NewsItem): TopLabelAvatarModel? {
        return when {
            // An author row appears only when showAuthor is true and an author is present.
            newsItem.showAuthor && newsItem.author != null -> TopLabelAvatarModel(
                null,
                getLocaleString(R.string.module_companynews_detail_author),
                newsItem.author,
                null)
            else -> null
        }
    }

    private fun getAttachments(newsItem: NewsItem): List<ComponentModel> {
        if (newsItem.attachments.isNullOrEmpty()) return emptyList()

        // The block starts with a title row, followed by one row per attachment.
        val headline = ListCellTitleModel(
            title = R.string.module_companynews_detail_attachment_title,
            icon = R.drawable.ico_attachment
        )

        val attachmentComponents = mutableListOf<ComponentModel>(headline)
        newsItem.attachments?.forEach { attachment ->
            val type = SpencerMimeType.parseMimeType(attachment.mime_type)
            // The subtitle joins the uppercased extension and the formatted size, for example "PDF
            // - 2 MB". The left icon comes from the second value returned by parseMimeType.
            val fileSize = SpencerFileManager.calculateFileSize(this, attachment.file_size)
            attachmentComponents.add(ListCellExtendedModel(
                attachment.name,
                "${attachment.extension?.toUpperCase()} - $fileSize",
                ImageViewSource.icon(type.second),
                ImageViewSource.icon(R.drawable.ico_chevron),
                null,
                false
            ).apply {
                // Each click handler gets the whole attachment list along with the tapped
                // attachment.
                onClick = AttachmentClickLambda(attachment, newsItem.attachments.orEmpty(), this@NewsDetailActivity, newsItem)
                enabled = IsEnabled.ENABLED_WITH_CLICK
            })
        }

        return attachmentComponents
    }

    private fun getLinkedNews(newsItem: NewsItem): List<ComponentModel> {
        if (newsItem.news.isNullOrEmpty()) return emptyList()

        val headline = ListCellTitleModel(
            title = R.string.core_linked_content_articles,
            icon = R.drawable.ico_news
        )

        val newsComponents = mutableListOf<ComponentModel>(headline)
        newsItem.news?.forEach { linkedItem ->
            newsComponents.add(ListCellExtendedAvatarModel(
                title = linkedItem.title,
                avatar = linkedItem.contentMedia?.signed_url?.let { AvatarImageModel.normal(it, R.drawable.ico_news) },
                iconRight = ImageViewSource.icon(R.drawable.ico_chevron)
            ).apply {
                // Each click handler gets the whole linked-news list along with the tapped item.
                onClick = LinkedNewsClickLambda(linkedItem, newsItem.news.orEmpty(), this@NewsDetailActivity, newsItem)
                enabled = IsEnabled.ENABLED_WITH_CLICK
            })
        }

        return newsComponents
    }

    private fun loadImage(newsItem: NewsItem) {
        when (newsItem.contentMedia) {
            // There is no image for this article so we want to hide its spot
            null -> {
                // The image area is hidden, and the collapsing toolbar grows by one toolbar
                // height.
                img_container.visibility = View.GONE
                // Grow the collapsing toolbar by the toolbar height so it shows as a solid bar
                collapsing_toolbar.setHeight(collapsing_toolbar.height + toolbar.height)
            }
        }

        newsItem.contentMedia?.let { media ->
            img_container.visibility = View.VISIBLE
            image_gradient.visibility = View.VISIBLE
            img_header.visibility = View.VISIBLE

            // We want to ensure we don't show the fallback image for articles with no image
            if (media.aspect_ratio == 0.0) {
                img_header.visibility = View.GONE
                img_container.visibility = View.GONE
                return
            }

            // Tapping the header opens the full image with the article title.
            img_header.onClick {
                val url = media.signed_url
                val title = newsItem.title
                val path = "News_detail_activity"
                startActivity(ImageDetailActivity.create(this, Images.Image(url, title), path))
            }

            // Before the first layout pass the header has no measured width, so wait for layout if needed
            if (img_header.measuredWidth > 0) {
                loadImageForSize(media.aspect_ratio, media.signed_url)
            } else {
                img_header.afterLayout { loadImageForSize(media.aspect_ratio, media.signed_url) }
            }
        }
    }

    /**
     * Sizes the header from its measured width and the fixed ratio, then loads it with Picasso,
     * keeping the loader visible until the callback runs.
     */
    internal fun loadImageForSize(desiredAspectRatio: Double?, uri: String) {
        img_header.visibility = View.VISIBLE
        img_loader.visibility = View.VISIBLE
        img_error.visibility = View.GONE

        val width = img_header.measuredWidth
        // For a width of 1080 the height is 675. The lower bound of 1 keeps both resize dimensions
        // positive even when the width is still 0.
        val height = MathUtils.constrain((width * FIXED_ASPECT_RATIO).toInt(), 1, Int.MAX_VALUE)
        img_header.layoutParams.height = height

        picasso
            .load(uri)
            .resize(MathUtils.constrain(width, 1, Int.MAX_VALUE), height)
            .centerCrop()
            .into(img_header, object : Callback {
                override fun onSuccess() {
                    img_loader.visibility = View.GONE
                    img_error.visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    img_loader.visibility = View.GONE
                    img_error.visibility = View.VISIBLE
                }
            })
    }

    private fun loadListeners() {
        // Calculate the height of the toolbar
        val tv = TypedValue()
        theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        // The action bar size attribute is converted to pixels for the current display.
        val toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics).toFloat()

        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appbar, offset ->
            // Calculate some offsets
            val realMaxYRange = appbar.totalScrollRange - toolbarHeight
            // Note this is really the height of the toolbar
            val actualRange = appbar.totalScrollRange - realMaxYRange
            // Goes from 0 when expanded up to 1 when the offset reaches -realMaxYRange. With those
            // numbers, an offset of -225 gives 0.5.
            val alpha = (offset / -1f) / realMaxYRange

            // Animate the toolbar background so it fades in
            animateToolbar(offset, actualRange, realMaxYRange)
            findViewById<View>(R.id.tnt_blue)?.apply {
                this.alpha = alpha
            }
        })
    }

    /**
     * Returns 1 when the content fits without scrolling. Otherwise it returns the scroll fraction
     * rounded to one decimal and clamped to 0..1. For a range of 5000, an extent of 1000 and an
     * offset of 1800, 0.45 rounds to 0.5.
     */
    private fun getScrollPercentage(): Float {
        val scrollExtent = lst_items.computeVerticalScrollExtent()
        val scrollRange = lst_items.computeVerticalScrollRange()
        if (scrollRange <= scrollExtent) return 1f
        val scrollOffset = lst_items.computeVerticalScrollOffset()
        return max(min(Math.round(scrollOffset.toDouble() / (scrollRange - scrollExtent) * 10) / 10f, 1.0f), 0.0f)
    }

    /**
     * The caller passes the toolbar height as toolbarRange and the scroll range minus the toolbar
     * height as actualRange.
     */
    private fun animateToolbar(verticalOffset: Int, toolbarRange: Float, actualRange: Float) {
        // We don't want this to animate on the loading state because the app bar layout offset
        // is unpredictable
        if (skeleton_loader.visibility == View.GONE) {
            toolbar.apply {
                // With a range of 450 and a toolbar of 150, an offset of -525 gives currentOffset
                // 75, translationY -75 and alpha 0.5. Offsets down to -450 leave the toolbar in
                // place at alpha 1, and -600 moves it up 150 at alpha 0.
                val currentOffset = (verticalOffset / -1f) - actualRange
                translationY = MathUtils.constrain(-currentOffset, -toolbarRange, 0f)
                alpha = MathUtils.constrain(1 - (currentOffset / toolbarRange), 0f, 1f)
                invalidate()
            }
        }
    }

    /**
     * Registered on every onCreate, under the module name NewsModule and the key completedSurvey.
     */
    private fun registerSharedModulesCallback() {
        // A completed survey in another module marks its card completed and redraws that row.
        val moduleCallback = ModuleSharedCallbackModel("NewsModule", "completedSurvey", SharedModulesCallback(this))
        ModuleSharedCallbacks.registerCallback(moduleCallback)
    }

    companion object {
        private const val IMAGE_GIF = "image/gif"
        private const val IMAGE = "image"
        private const val VIDEO = "video"
        private const val APPLICATION = "application"
        private const val MS_WORD = "application/msword"
        private const val PDF = "application/pdf"
        private const val MS_EXCEL = "application/vnd.ms-excel"
        private const val MS_POWERPOINT = "application/vnd.ms-powerpoint"
        private const val OPEN_SPREADSHEET = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        private const val OPEN_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        private const val OPEN_PRESENTATION = "application/vnd.openxmlformats-officedocument.presentationml.presentation"

        /**
         * Header height is width times this value, for example 1080 wide gives 675 high.
         */
        private const val FIXED_ASPECT_RATIO = 0.625
        private const val USE_FIXED_ASPECT_RATIO: Boolean = true
        /**
         * Twenty pings, thirty seconds apart, give up to ten minutes of pings per resume.
         */
        const val ME_PING_INTERVAL_MS = 30000L
        const val ME_PING_MAX_COUNT = 20
        /**
         * The scroll event fires once the list has been still this long.
         */
        const val ME_DEBOUNCE_MS = 1000L
        const val KEY_NEWS_ID = "KEY_NEWS_ID"
        const val KEY_SHOULD_TRACK = "KEY_SHOULD_TRACK"
        const val KEY_NEW_LIKE_COUNT = "KEY_NEW_LIKE_COUNT"
        const val KEY_NEW_COMMENT_COUNT = "KEY_NEW_COMMENT_COUNT"
        const val KEY_IS_LIKED = "KEY_IS_LIKED"
        /**
         * Once set to true, this setting keeps the reaction explainer hidden across launches.
         */
        const val USER_SETTING_HIDE_REACTION_EXPLAINER = "spencer_news_hide_reactions_explainer"

        @JvmStatic
        fun create(context: Context, newsId: Int, shouldTrack:Boolean = true): Intent {
            // The news id put here is what the newsId field later reads back from the intent.
            return Intent(context, NewsDetailActivity::class.java).apply {
                putExtra(KEY_NEWS_ID, newsId)
                putExtra(KEY_SHOULD_TRACK, shouldTrack)
            }
        }
    }

    data class NewsDetailProxyEvent(val newsId: Int? = null) : ProxyDataModel() {

        override fun parse(data: Map<String, Any>) =
            NewsDetailProxyEvent(data["newsId"]?.toString()?.toInt() ?: 0)
    }
}
