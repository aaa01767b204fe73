/*
 * Loads news items, topics, comments, likes, bookmarks, surveys and social digests through
 * INewsService, runs each call through ApiUtils.addApiLogic under its own request tag, and maps
 * the responses into app models. sync fetches topic subscriptions first, then runs the personal
 * feed sync and the social digest sync together; both turn their results into cards through
 * FeedService. Several calls turn an ApiException with one chosen HTTP status (201, 204 or 404)
 * into a normal value through handleStatusCodeResult. Bookmarks are resolved in stages: a page of
 * links, then each bookmark's detail, then the linked news item. Per-user calls are keyed by
 * userProvider.uuid.
 */
package co.galvania.android.news.api

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.utils.SHA256
import co.galvania.android.news.api.postmodel.PostBookmarkBody
import co.galvania.android.news.api.postmodel.PostCommentBody
import co.galvania.android.news.api.postmodel.PostLikeBody
import co.galvania.android.news.api.postmodel.PostTopicBody
import co.galvania.android.news.api.responsemodel.NewsItemApiLightResponse
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentsCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemLikesCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse
import co.galvania.android.news.api.responsemodel.SocialDigestItemApiResponse
import co.galvania.android.news.card.NewsCard
import co.galvania.android.news.card.NewsCardConfig
import co.galvania.android.news.card.NewsSocialDigestCard
import co.galvania.android.news.card.NewsSocialDigestCardConfig
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.CommentingType
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.model.NewsItemComment
import co.galvania.android.news.model.NewsTopic
import co.galvania.android.news.model.SocialDigestItem
import co.galvania.android.news.model.SocialSource

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

import java.io.FileWriter
import java.io.IOException

import okhttp3.ResponseBody

import org.joda.time.DateTime

import retrofit2.Response

/**
 * context is used for the private HTML cache directory and for topic display names; userProvider
 * supplies the user uuid and the settings store that holds the last social sync time.
 */
class NewsService(
    private val context: Context,
    private val feedService: FeedService,
    private val iNewsService: INewsService,
    private val spencerConfig: SpencerConfig,
    private val moduleConfig: ModuleConfig,
    private val userProvider: UserProvider
) : INewsServiceHelper {
    companion object {
        /**
         * Key into userProvider.userSettings for the time of the last successful social digest
         * sync, in epoch milliseconds.
         */
        const val LAST_SOCIAL_SYNC_DATE = "LAST_SOCIAL_SYNC_DATE"

        const val NEWS_SYNC_LOCATION_BASED_NEWS_KEY = "NEWS_SYNC_LOCATION_BASED_NEWS"

        /**
         * The value holds a literal placeholder token; nothing in this class substitutes it.
         */
        const val UNSUBSCRIBED_TOPIC_KEY = "SUBSCRIBED_TO_{{TOPIC_ID}}"

        /**
         * Each request tag below is passed both to the matching INewsService method and to
         * ApiUtils.addApiLogic, so the two always carry the same tag.
         */
        private const val GET_NEWS_ITEMS = "get_news_items"
        private const val GET_USER_NEWS_FEED = "get_user_news_feed"
        private const val GET_NEWS_ITEM_DETAIL = "get_news_item_detail"
        private const val GET_NEWS_ITEM_COMMENTS = "get_news_item_comments"
        private const val GET_NEWS_ITEM_COMMENT_DETAIL = "get_news_item_comment_detail"
        private const val GET_PUBLICATION_COMMENT_COUNT = "get_publication_comment_count"
        private const val GET_PUBLICATION_LIKE_COUNT = "get_publication_like_count"
        private const val GET_USER_LIKED_NEWS_ITEMS = "get_user_liked_news_items"
        private const val GET_SOCIAL_DIGEST_DETAIL = "get_social_digest_detail"
        private const val GET_SOCIAL_DIGESTS = "get_social_digests"
        private const val GET_USER_NEWS_TOPICS_SUBSCRIPTIONS = "get_user_news_topic_subscriptions"
        private const val GET_NEWS_TOPICS = "get_news_topics"
        private const val GET_NEWS_TOPIC_DETAIL = "get_topic_detail"
        private const val POST_NEWS_ITEM_COMMENT = "post_news_item_comment"
        private const val POST_USER_LIKED_NEWS_ITEM = "post_user_liked_news_item"
        private const val DELETE_USER_LIKED_NEWS_ITEM = "delete_user_liked_news_item"
        private const val POST_USER_NEWS_TOPICS_SUBSCRIPTION = "post_user_news_topic_subscription"
        private const val DELETE_USER_NEWS_TOPICS_SUBSCRIPTION = "delete_user_news_topic_subscription"
        private const val GET_NEWS_ATTACHMENT = "get_news_attachment"
        private const val GET_USER_PUBLICATION_BOOKMARKS = "get_user_publication_bookmarks"
        private const val HEAD_USER_PUBLICATION_BOOKMARK = "head_user_publication_bookmark"
        private const val POST_USER_PUBLICATION_BOOKMARK = "post_user_publication_bookmark"
        private const val GET_USER_PUBLICATION_BOOKMARK = "get_user_publication_bookmark"
        private const val DELETE_USER_PUBLICATION_BOOKMARK = "delete_user_publication_bookmark"
        private const val GET_SITE_NEWS_ITEMS = "get_site_news_items"

        private const val LOAD_LIKES_AND_COMMENTS = false
    }

    /**
     * Read once, on first use, from the module's custom configuration; later changes to
     * moduleConfig are not seen.
     */
    private val configBlackList by lazy {
        moduleConfig.data.custom_configuration["domain_black_list"]
    }
    override fun getBlackList(): ArrayList<String> {
        // The safe cast gives an empty list when the key is missing or its value is not an
        // ArrayList; the element type is not checked at runtime.
        return (configBlackList as? ArrayList<String>) ?: arrayListOf()
    }

    /**
     * Upper bound on how many feed entries syncPersonalNewsFeed resolves per sync.
     */
    private val maximumFeedItems by lazy {
        1000
    }

    val newsItemPublishSubject by lazy {
        PublishSubject.create<NewsItem>()
    }

    /**
     * mergeWith turns the two Singles into a Flowable. last(false) emits the value of whichever
     * finishes last, or false if neither emits. An error in any stage, including the topic sync,
     * fails the whole sync.
     */
    override fun sync(): Single<Boolean> {
        return syncTopics()
                .flatMap {
                    syncPersonalNewsFeed()
                            .mergeWith( syncSocialDigests() )
                            .last(false)
                }
    }

    /**
     * The topic list is collected and then discarded; only completion matters. An error from
     * either topic request propagates to the caller.
     */
    override fun syncTopics(): Single<Boolean> {
        return getTopicSubscriptions()
                .toList()
                .flatMap {
                    Single.just(true)
                }
    }

    /**
     * take counts individual feed entries across every emitted response. With 1200 entries, only
     * the first 1000 have their detail requested.
     */
    override fun syncPersonalNewsFeed(): Single<Boolean> {
        return getMyNewsFeed()
                .flatMap {
                    Observable.fromIterable(it.data)
                }
                .take(maximumFeedItems.toLong())
                .flatMap {
                    // flatMap runs the detail requests concurrently, so items arrive in completion
                    // order. That is why the explicit sort follows.
                    getNewsDetailForUrl(it.href, false)
                }
                .sorted { o1, o2 ->
                    return@sorted o2.publishedAt.compareTo(o1.publishedAt)
                }
                .toList()
                .map {
                    handleReceivedNewsItems(it)
                }
                .map {
                    return@map true
                }
    }

    override fun getMyNewsFeed(): Observable<ApiResponse> {
        val apiObservable = iNewsService.requestNewsFeed(userProvider.uuid, GET_USER_NEWS_FEED)

        return ApiUtils.addApiLogic(apiObservable, GET_USER_NEWS_FEED)
    }

    /**
     * Reconciles the news cards in the feed with the given items. Existing cards whose id still
     * appears are reconfigured and re-added. New ids become new cards unless a deleted card has
     * that id. Non-deleted cards whose item is gone are removed.
     */
    override fun handleReceivedNewsItems(newsItems: List<NewsItem>) {
        // Cards the user deleted. They are checked twice: once for an identical config, and again
        // by id before anything is created.
        var deletedCards = feedService.getDeletedCards(NewsCard::class.java, "card_news")

        // handle new news feed cards differently as we use NewsCardConfig and not NewsCard
        var newCards = newsItems
                .sortedBy { it.publishedAt }
                .map {
                    // The like count stays null unless the item is likeable, and the comment count
                    // stays null unless commenting is INTERNAL. The card can use null to hide
                    // either counter.
                    return@map NewsCardConfig(
                            it.id,
                            it.contentMedia?.signed_url,
                            it.publishedAt,
                            it.likedByUser,
                            if (it.likeable) it.likeCount else null,
                            if (it.commentingType == CommentingType.INTERNAL) it.commentCount else null,
                            it.title,
                            it.topics.map{
                                return@map it.getName(context)
                            },
                            it.isPublic,
                            it.remoteUrl,
                            false
                    )
                }
                .filter { newCard ->
                    deletedCards.none {
                        // This check needs the whole config to be equal. A deleted card whose
                        // title has changed since deletion passes here, but the id filter further
                        // down still stops it from being recreated.
                        it.parsedConfig == newCard
                    }
                }
                .toMutableList()

        // Cards marked deleted are skipped below, so only visible cards are updated or removed.
        val currentCards = feedService.getImmutableFeedCards(NewsCard::class.java, "card_news")

        var outdatedCards = mutableListOf<NewsCard>()

        currentCards
                .filter {
                    !it.isDeleted
                }
                .forEach { existingCard ->
                    // check if news card is still present
                    val newsItem = newCards.firstOrNull { it.id == existingCard.parsedConfig?.id }
                    if (newsItem != null) {
                        existingCard.setParseConfig(newsItem, true)
                        // The card's creation date follows the item's publish date, so feed
                        // ordering by creation date matches publication order.
                        existingCard.setCreationDate(newsItem.publishDate.millis)
                        feedService.addCard(existingCard)

                        // Removing the config here keeps the creation loop below from adding a
                        // second card for the same id.
                        newCards.remove(newsItem)
                    } else {
                        // Removal is deferred until the loop over currentCards has finished.
                        outdatedCards.add(existingCard)
                    }
                }

        newCards
                .filter {newCard ->
                    deletedCards.none{
                        // Stops a card from being recreated for any id the user deleted, even if
                        // its config no longer matches the deleted card exactly.
                        it.parsedConfig?.id == newCard.id
                    }
                }
                .forEach {
                    val newCard = NewsCard(it)
                    newCard.setCreationDate(it.publishDate.millis)
                    feedService.addCard(newCard)
                }

        outdatedCards.forEach { card ->
            feedService.removeCard(card)
        }
    }

    override fun syncSocialDigests(): Single<Boolean> {
        // Syncs only when no time is stored, or when the stored time is at least three days old. A
        // sync two days ago returns true at once; one four days ago refetches.
        if (userProvider.userSettings.getLong(NewsService.LAST_SOCIAL_SYNC_DATE) == null ||
                userProvider.userSettings.getLong(NewsService.LAST_SOCIAL_SYNC_DATE)!! <= DateTime.now().minusDays(3).millis) {
            val apiObservable = iNewsService.requestSocialDigests(GET_SOCIAL_DIGESTS)

            return ApiUtils.addApiLogic(apiObservable, GET_SOCIAL_DIGESTS)
                    .flatMap {
                        Observable.fromIterable(it.data)
                    }
                    .flatMap { item ->
                        val detailApiObservable = iNewsService.requestSocialDigestDetail(item.href, GET_SOCIAL_DIGEST_DETAIL)
                        return@flatMap ApiUtils.addApiLogic(detailApiObservable, GET_SOCIAL_DIGEST_DETAIL)
                    }
                    .map {
                        return@map mapSocialDigestApiItem(it)
                    }
                    .toList()
                    .map {
                        return@map handleReceivedSocialDigests(it)
                    }
                    .map {
                        return@map true
                    }
                    .doOnSuccess {
                        userProvider.userSettings.setLong(LAST_SOCIAL_SYNC_DATE, DateTime.now().millis)
                    }
        } else {
            return Single.just(true)
        }
    }

    /**
     * Keeps only image hrefs, and only deep links whose platform is exactly "android"; comparison
     * is case-sensitive.
     */
    override fun mapSocialDigestApiItem(socialDigestItem: SocialDigestItemApiResponse) : SocialDigestItem {
        return SocialDigestItem(
                socialDigestItem.id,
                SocialSource.parse(socialDigestItem.type),
                socialDigestItem.images.map {
                    it.href
                },
                socialDigestItem.deep_links.filter {
                    it.platform == "android"
                },
                socialDigestItem.updated_at
        )
    }

    override fun handleReceivedSocialDigests(socialDigests: List<SocialDigestItem>) {
        socialDigests.forEach {
            // Only the first Android deep link reaches the card, or null if there is none.
            // FeedService's unique add-or-update decides whether an existing card is replaced.
            feedService.addOrUpdateUniqueCard(NewsSocialDigestCard(NewsSocialDigestCardConfig(it.images,
                    it.applicationDeepLinks.firstOrNull(),
                    it.updatedAt,
                    it.type)
            ))
        }
    }

    /**
     * zipWith pairs the first emission of each side. Each topic's subscribed flag is set in place,
     * to true when any subscribed topic has the same id.
     */
    override fun getTopicSubscriptions(): Observable<List<NewsTopic>> {
        return getTopics()
                .zipWith(getSubscribedTopics(), BiFunction<List<NewsTopic>, List<NewsTopic>, List<NewsTopic>> {
                    topics, subscribedTopics ->
                    topics.forEach { topic ->
                        topic.subscribed = (subscribedTopics.any {
                            topic.id == it.id
                        })
                    }

                    return@BiFunction topics
                })
    }


    override fun getSubscribedTopics(): Observable<List<NewsTopic>> {
        val apiObservable = iNewsService.getSubscribedTopics(userProvider.uuid, GET_USER_NEWS_TOPICS_SUBSCRIPTIONS)
        // This overload is also given a function that reads the response's _links and one that
        // requests a given URL under the same tag. The single-argument form takes neither.
        return ApiUtils.addApiLogic<ApiResponse>(
                apiObservable, GET_USER_NEWS_TOPICS_SUBSCRIPTIONS, { it._links },
                { iNewsService.getSubscribedTopicsByUrl(it, GET_USER_NEWS_TOPICS_SUBSCRIPTIONS) })
                .flatMap {
                    Observable.fromIterable(it.data)
                }
                .flatMap {
                    // Topic details are requested concurrently, so the collected list is in
                    // completion order, not the server's order.
                    getTopicDetail(it.href)
                }
                .toList()
                .toObservable()
    }

    override fun subscribeToTopic(topicId: Int): Observable<Response<Void>> {
        val apiObservable = iNewsService.postTopicSubscription(userProvider.uuid, PostTopicBody(topicId), POST_USER_NEWS_TOPICS_SUBSCRIPTION)

        // An ApiException carrying status 201 is treated as success and mapped to an empty
        // successful Response. Any other error is re-emitted unchanged.
        return ApiUtils.addApiLogic(apiObservable, POST_USER_NEWS_TOPICS_SUBSCRIPTION)
                .onErrorResumeNext { throwable: Throwable ->
                    handleStatusCodeResult(throwable,
                            201,
                            { return@handleStatusCodeResult Observable.just(Response.success(null) as Response<Void>) },
                            { return@handleStatusCodeResult Observable.error(throwable) }
                    )
                }
    }

    override fun removeTopicSubscription(topicId: Int): Observable<Response<Void>> {
        val apiObservable = iNewsService.deleteTopicSubscription(userProvider.uuid, topicId, DELETE_USER_NEWS_TOPICS_SUBSCRIPTION)

        // An ApiException with status 204 becomes an empty successful Response; every other
        // failure passes through.
        return ApiUtils.addApiLogic(apiObservable, DELETE_USER_NEWS_TOPICS_SUBSCRIPTION)
                .onErrorResumeNext {throwable: Throwable ->
                    handleStatusCodeResult(throwable,
                            204,
                            { return@handleStatusCodeResult Observable.just(Response.success(null as Void?) as Response<Void>) },
                            { return@handleStatusCodeResult Observable.error(throwable) }
                    )
                }
    }

    override fun getTopics(): Observable<List<NewsTopic>> {
        val apiObservable = iNewsService.requestNewsTopics(userProvider.uuid, GET_NEWS_TOPICS)
        // Same link handling as getSubscribedTopics, but for the full topic list. Details are
        // again resolved concurrently, so the order follows completion.
        return ApiUtils.addApiLogic<ApiResponse>(
                apiObservable, GET_NEWS_TOPICS, {
            return@addApiLogic it._links
        }, {
            return@addApiLogic iNewsService.requestNewsTopicsForUrl(it, GET_NEWS_TOPICS)
        })
                .flatMap {
                    Observable.fromIterable(it.data)
                }
                .flatMap {
                    getTopicDetail(it.href)
                }
                .toList()
                .toObservable()
    }

    override fun getTopicDetail(url: String): Observable<NewsTopic> {
        val apiObservable = iNewsService.requestNewsTopicDetail(url, GET_NEWS_TOPIC_DETAIL)

        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_TOPIC_DETAIL)
                .map {
                    // The same field mapping as mapApiTopicToNewsTopic. site stays null when the
                    // response has no site or no site value.
                    NewsTopic(
                            it.id,
                            it.name,
                            it.site?.value?.toSite(),
                            it.position,
                            it.is_default,
                            it.can_unsubscribe
                    )
                }
    }

    override fun getNewsPagesForTopic(topicId: Int): Observable<ApiResponse> {
        val apiObservable = iNewsService.requestNewsItemsForTopic(topicId, GET_NEWS_ITEMS)
        // Unlike getFirstNewsPageForTopic, this call also passes the _links reader and a URL
        // fetcher, so ApiUtils gets the means to request the linked URLs.
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEMS, {
            return@addApiLogic it._links
        }, {
            iNewsService.requestNewsItems(it, GET_NEWS_ITEMS)
        })
    }

    override fun getFirstNewsPageForTopic(topicId: Int): Observable<ApiResponse> {
        val apiObservable = iNewsService.requestNewsItemsForTopic(topicId, GET_NEWS_ITEMS)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEMS)
    }

    override fun getNewsPageForUrl(url: String): Observable<ApiResponse> {
        val apiObservable = iNewsService.requestNewsItems(url, GET_NEWS_ITEMS)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEMS)
    }

    override fun getNewsDetailForUrlLight(url: String, handleErrors : Boolean): Observable<NewsItem> {
        val apiObservable = iNewsService.requestNewsItemDetailLight(url, GET_NEWS_ITEM_DETAIL)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_DETAIL)
                .map {
                    mapNewsItemResponseLight(it)
                }
                .onErrorResumeNext { throwable: Throwable ->
                    if (handleErrors) {
                        Observable.empty<NewsItem>()
                    } else {
                        Observable.error<NewsItem>(throwable)
                    }
                }
    }

    /**
     * The light response carries no attachments or topics, so both become empty lists; like and
     * comment counts come straight from the response.
     */
    override fun mapNewsItemResponseLight(itemResponse:NewsItemApiLightResponse) : NewsItem{
        val newsItem = NewsItem(
                itemResponse.id,
                itemResponse.activity_id,
                itemResponse.is_public,
                itemResponse.published_at,
                itemResponse.remote_url,
                itemResponse.author,
                itemResponse.title,
                itemResponse.content,
                itemResponse.feature_media?.value,
                listOf(),
                listOf(),
                itemResponse.like_count,
                itemResponse.comment_count,
                itemResponse.shareable,
                itemResponse.is_likeable,
                itemResponse.show_author,
                CommentingType.parse(itemResponse.commenting_type),
                itemResponse.commenting_deep_links,
                itemResponse.source_type_name
        )

        return newsItem
    }

    /**
     * Like status is checked here regardless of collectLikes, and when collectLikes is true
     * mapNewsItemResponse has already checked it once. The like and comment counts are then
     * refreshed for likeable items.
     */
    override fun getNewsDetailForId(id: Int, collectLikes: Boolean, handleErrors : Boolean): Observable<NewsItem> {
        val apiObservable = iNewsService.requestNewsItemDetailById(id, GET_NEWS_ITEM_DETAIL)
        return mapNewsItemResponse(ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_DETAIL), collectLikes)
                .flatMap {
                    setLikesAndComments(it)
                }
                .flatMap {
                    getNewsDetailLikesAndComments(it)
                }
                .onErrorResumeNext { throwable: Throwable ->
                    if (handleErrors) {
                        Observable.empty<NewsItem>()
                    } else {
                        Observable.error<NewsItem>(throwable)
                    }
                }
    }

    override fun getNewsDetailForUrl(url: String, collectLikes: Boolean, handleErrors : Boolean): Observable<NewsItem> {
        val apiObservable = iNewsService.requestNewsItemDetail(url, GET_NEWS_ITEM_DETAIL)
        return mapNewsItemResponse(ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_DETAIL), collectLikes)
                .flatMap {
                    // Like and comment counts are fetched only when collectLikes is true;
                    // otherwise the item passes through with the counts from the detail response.
                    if(collectLikes) {
                        getNewsDetailLikesAndComments(it)
                    }
                    else{
                        Observable.just(it)
                    }
                }
                .onErrorResumeNext { throwable: Throwable ->
                    if (handleErrors) {
                        Observable.empty<NewsItem>()
                    } else {
                        Observable.error<NewsItem>(throwable)
                    }
                }
    }

    override fun getNewsDetailLikesAndComments(newsItem: NewsItem):Observable<NewsItem>{
        // For items that are not likeable, neither count is requested, the comment count included,
        // and the item is returned as-is.
        return if (newsItem.likeable) {
            getNewsDetailLikesCount(newsItem.id)
                    .zipWith(getNewsDetailCommentsCount(newsItem.id), BiFunction<NewsItemLikesCountApiResponse, NewsItemCommentsCountApiResponse, NewsItem> { likesCount, commentsCount ->
                        combineNewsDetailLikesAndComments(newsItem, likesCount, commentsCount)
                    })
        } else {
            Observable.just(newsItem)
        }
    }

    override fun getNewsDetailCommentsCount(newsId: Int):Observable<NewsItemCommentsCountApiResponse>{
        val apiObservable = iNewsService.requestNewsItemCommentsCount(newsId, GET_PUBLICATION_COMMENT_COUNT)
        return ApiUtils.addApiLogic(apiObservable, GET_PUBLICATION_COMMENT_COUNT)
    }

    override fun getNewsDetailLikesCount(newsId: Int):Observable<NewsItemLikesCountApiResponse>{
        val apiObservable = iNewsService.requestNewsItemLikesCount(newsId, GET_PUBLICATION_LIKE_COUNT)
        return ApiUtils.addApiLogic(apiObservable, GET_PUBLICATION_LIKE_COUNT)
    }

    override fun combineNewsDetailLikesAndComments( newsItem:NewsItem, likesCount: NewsItemLikesCountApiResponse, commentsCount: NewsItemCommentsCountApiResponse):NewsItem{

        // A negative count from the server leaves the item's current value. With likes -1 and
        // comments 5, likeCount is unchanged and commentCount becomes 5.
        val newsItem = newsItem.copy(
                likeCount = if(likesCount.count >= 0) likesCount.count else newsItem.likeCount,
                commentCount = if(commentsCount.count >= 0) commentsCount.count else newsItem.commentCount
        )
        return newsItem
    }

    override fun mapNewsItemResponse(newsObservable: Observable<NewsItemApiResponse>, collectLikes: Boolean): Observable<NewsItem> {
        return newsObservable
                .map {
                    mapApiNewsItemToNewsItem(it)
                }
                .flatMap {
                    // The like-status request is made only when collectLikes is set and the item
                    // is likeable.
                    if (collectLikes && it.likeable) {
                        return@flatMap setLikesAndComments(it)
                    }
                    Observable.just(it)
                }
    }

    override fun mapApiNewsItemToNewsItem(newsItemApiResponse : NewsItemApiResponse): NewsItem{

        val newsItem = NewsItem(
                newsItemApiResponse.id,
                newsItemApiResponse.activity_id,
                newsItemApiResponse.is_public,
                newsItemApiResponse.published_at,
                newsItemApiResponse.remote_url,
                newsItemApiResponse.author,
                newsItemApiResponse.title,
                newsItemApiResponse.content,
                newsItemApiResponse.feature_media?.value,

                attachments = (newsItemApiResponse.attachments?.let { files ->
                    val sanitizedDocuments = newsItemApiResponse.documents ?: listOf()

                    (files + sanitizedDocuments).map {
                        return@map it.value
                    }
                }),

                topics = newsItemApiResponse.topics.map {
                    return@map mapApiTopicToNewsTopic(it.value)
                },

                likeCount = newsItemApiResponse.like_count,
                commentCount = newsItemApiResponse.comment_count,

                shareable = newsItemApiResponse.shareable,
                likeable = newsItemApiResponse.is_likeable,
                showAuthor = newsItemApiResponse.show_author,

                commentingType = CommentingType.parse(newsItemApiResponse.commenting_type),
                commentingDeepLinks = newsItemApiResponse.commenting_deep_links,
                sourceTypeName = newsItemApiResponse.source_type_name,
                surveys = newsItemApiResponse.surveys,

                news = newsItemApiResponse.news?.map {
                    mapNewsItemResponseLight(it.value)
                }
        )

        return newsItem
    }

    private fun setLikesAndComments(newsItem: NewsItem): Observable<NewsItem> {
        // A successful response means the user liked the item. A 404 ApiException means they did
        // not, and the item is returned unchanged. Other errors propagate.
        return if (newsItem.likeable) {
            val apiObservable = iNewsService.checkNewsItemLiked(userProvider.uuid, newsItem.id, GET_USER_LIKED_NEWS_ITEMS)
            ApiUtils.addApiLogic(apiObservable, GET_USER_LIKED_NEWS_ITEMS)
                    .map {
                        newsItem.copy(likedByUser = true)
                    }
                    .onErrorResumeNext { throwable: Throwable ->
                        handleStatusCodeResult(throwable,
                                404,
                                { return@handleStatusCodeResult Observable.just(newsItem) },
                                { return@handleStatusCodeResult Observable.error<NewsItem>(throwable) }
                        )
                    }
        } else {
            Observable.just(newsItem)
        }
    }

    override fun mapApiTopicToNewsTopic(apiNewsTopic: NewsTopicApiResponse) : NewsTopic {
        return NewsTopic(
                apiNewsTopic.id,
                apiNewsTopic.name,
                apiNewsTopic.site?.value?.toSite(),
                apiNewsTopic.position,
                apiNewsTopic.is_default,
                apiNewsTopic.can_unsubscribe
        )
    }

    /**
     * The file name is the SHA256 hash of the id plus ".html", so the same id always maps to the
     * same file in the private news_html directory.
     */
    override fun getNewsHtmlFileForId(id: String): java.io.File {
        val cacheDir = getNewsHtmlFolder()
        return java.io.File(cacheDir, SHA256.hash(id) + ".html")
    }

    override fun getNewsHtmlFolder(): java.io.File {
        // getDir creates the directory if it does not exist; MODE_PRIVATE keeps it inside the
        // app's own storage.
        return context.getDir("news_html", Context.MODE_PRIVATE)
    }

    override fun getFirstCommentPageForNewsArticle(newsId: Int): Observable<ApiResponse> {
        val apiObservable = iNewsService.fetchCommentsForNewsItem(newsId, GET_NEWS_ITEM_COMMENTS)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_COMMENTS)
    }

    override fun getCommentPageForUrl(url: String): Observable<ApiResponse> {
        val apiObservable = iNewsService.fetchCommentPageForUrl(url, GET_NEWS_ITEM_COMMENTS)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_COMMENTS)
    }

    override fun getCommentDetail(url: String): Observable<NewsItemComment> {
        val apiObservable = iNewsService.fetchCommentOnNewsItem(url, GET_NEWS_ITEM_COMMENT_DETAIL)
        return mapCommentResponse(ApiUtils.addApiLogic(apiObservable, GET_NEWS_ITEM_COMMENT_DETAIL))
    }

    override fun mapCommentResponse(commentObservable: Observable<NewsItemCommentApiResponse>): Observable<NewsItemComment> {
        return commentObservable
                .map(CommentMapper)
    }

    override fun likeNewsItem(newsItem: NewsItem): Observable<ResponseBody> {
        val apiObservable = iNewsService.postNewsItemsLiked(userProvider.uuid, PostLikeBody(newsItem.id), POST_USER_LIKED_NEWS_ITEM)
        return ApiUtils.addApiLogic(apiObservable, POST_USER_LIKED_NEWS_ITEM)
    }

    override fun unlikeNewsItem(newsItem: NewsItem): Observable<Response<Void>> {
        val apiObservable = iNewsService.deleteLikeOnNewsItem(userProvider.uuid, newsItem.id, DELETE_USER_LIKED_NEWS_ITEM)

        return ApiUtils.addApiLogic(apiObservable, DELETE_USER_LIKED_NEWS_ITEM)
                .onErrorResumeNext {throwable: Throwable ->
                    handleStatusCodeResult(throwable,
                            204,
                            { return@handleStatusCodeResult Observable.just(Response.success(null as Void?) as Response<Void>) },
                            { return@handleStatusCodeResult Observable.error(throwable) }
                    )
                }
    }

    override fun postComment(newsItem: NewsItem, comment: String): Observable<ResponseBody> {
        val apiObservable = iNewsService.postCommentOnNewsItem(newsItem.id, PostCommentBody(comment), POST_NEWS_ITEM_COMMENT)
        return ApiUtils.addApiLogic(apiObservable, POST_NEWS_ITEM_COMMENT)
    }

    /**
     * FileWriter truncates any existing file for this id. I/O failures while writing or closing
     * are logged and not thrown, so callers cannot tell whether the write succeeded.
     */
    override fun saveHtmlFile(id: String, htmlContent: String) {
        val htmlFile = getNewsHtmlFileForId(id)
        var writer: FileWriter? = null

        try {
            writer = FileWriter(htmlFile)
            writer.write(htmlContent)
        } catch (e: IOException) {
            // The finally block still closes a writer that opened successfully even when write
            // fails.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        } finally {
            try {
                writer?.close()
            } catch (e: IOException) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }
        }
    }

    override fun fetchNewsAttachment(newsId: Int, attachmentId: String): Observable<Response<ResponseBody>> {
        val apiObservable = iNewsService.fetchNewsAttachment(newsId, attachmentId, GET_NEWS_ATTACHMENT)
        return ApiUtils.addApiLogic(apiObservable, GET_NEWS_ATTACHMENT)
    }

    override fun getBookmarkedNews():Observable<Pair<BookmarkedNewsItem, String?>> {
        // The page's next link is captured in the flatMap and read in the map below. Each emitted
        // bookmark is paired with the next link of the page it came from, and null means there are
        // no more pages.
        var next: String? = null

        val apiObservable = iNewsService.requestBookmarkedNewsItems(userProvider.uuid, GET_USER_PUBLICATION_BOOKMARKS)
        return ApiUtils.addApiLogic(apiObservable, GET_USER_PUBLICATION_BOOKMARKS)
                .flatMap {
                    next = it._links.next
                    getBookmarkedNewsItems(it.data)

                }
                .map {
                    Pair(it, next)
                }

        // get first bookmark page
        // resolve links
        // check if there is a next page
        // replace old next (null) with new next (can be null as well)
    }

    /**
     * Same as getBookmarkedNews, but starts from a given page URL, for example a next link
     * returned by an earlier call.
     */
    override fun getBookmarkedNewsByUrl(url: String):Observable<Pair<BookmarkedNewsItem, String?>> {
        var next: String? = null

        val apiObservable = iNewsService.requestBookmarkedNewsItemsByUrl(url, GET_USER_PUBLICATION_BOOKMARKS)
        return ApiUtils.addApiLogic(apiObservable, GET_USER_PUBLICATION_BOOKMARKS)
                .flatMap {
                    next = it._links.next
                    getBookmarkedNewsItems(it.data)
                }
                .map {
                    Pair(it, next)
                }

        // get first bookmark page
        // resolve links
        // check if there is a next page
        // replace old next (null) with new next (can be null as well)
    }

    /**
     * Any successful response, whatever its body, counts as bookmarked.
     */
    override fun checkBookmarkedNewsForId(id: Int): Observable<Boolean> {
        val apiObservableBookmark = iNewsService.checkBookmarkedNewsItem(userProvider.uuid, id, HEAD_USER_PUBLICATION_BOOKMARK)
        return ApiUtils.addApiLogic(apiObservableBookmark, HEAD_USER_PUBLICATION_BOOKMARK)
                .flatMap {
                    Observable.just(true)
                }
                .onErrorResumeNext { throwable: Throwable ->
                    // a 404 means the news item is not bookmarked
                    handleStatusCodeResult(throwable,
                            404,
                            { return@handleStatusCodeResult Observable.just(false) },
                            { return@handleStatusCodeResult Observable.error<Boolean>(throwable) }
                    )
                }
    }

    /**
     * Errors are not remapped, so any failure status reaches the subscriber as an error.
     */
    override fun bookmarkNewsItemForId(id: Int): Observable<ResponseBody> {
        val apiObservable = iNewsService.postBookmarkedNewsItem(userProvider.uuid, PostBookmarkBody(id), POST_USER_PUBLICATION_BOOKMARK)
        return ApiUtils.addApiLogic(apiObservable, POST_USER_PUBLICATION_BOOKMARK)
    }

    override fun getBookmarkedNewsDetail(url: String): Observable<BookmarkedNewsItem> {
        val apiObservable = iNewsService.requestBookmarkedNewsItemForUrl(url, GET_USER_PUBLICATION_BOOKMARK)
        return ApiUtils.addApiLogic(apiObservable, GET_USER_PUBLICATION_BOOKMARK).map {
            // The bookmark's own URL is kept as the self link. The publication href becomes the
            // url later used to load the news item, and it is null when the bookmark has no
            // publication.
            BookmarkedNewsItem(it.id, url, it.title, it.publication?.href)
        }
    }

    /**
     * Deletes by the bookmark's own URL, whereas unbookmarkNewsItem deletes by user and news id;
     * both treat a 204 ApiException as success.
     */
    override fun unbookmarkNewsItemForUrl(url: String):Observable<Response<Void>>{
        val apiObservable = iNewsService.deleteBookmarkedNewsItem(url, DELETE_USER_PUBLICATION_BOOKMARK)
        return ApiUtils.addApiLogic(apiObservable, DELETE_USER_PUBLICATION_BOOKMARK)
                .onErrorResumeNext {result:Throwable  ->
                    handleStatusCodeResult(result,
                            204,
                            { return@handleStatusCodeResult Observable.just(Response.success(null as Void?) as Response<Void>) },
                            { return@handleStatusCodeResult Observable.error(result) }
                    )
                }
    }

    override fun unbookmarkNewsItem(id: Int):Observable<Response<Void>>{

        val apiObservable = iNewsService.deleteBookmarkedNewsItem(userProvider.uuid, id, DELETE_USER_PUBLICATION_BOOKMARK)

        return ApiUtils.addApiLogic(apiObservable, DELETE_USER_PUBLICATION_BOOKMARK)
                .onErrorResumeNext{throwable: Throwable ->
                    handleStatusCodeResult(throwable,
                            204,
                            { return@handleStatusCodeResult Observable.just(Response.success(null as Void?) as Response<Void>) },
                            { return@handleStatusCodeResult Observable.error(throwable) }
                    )
                }
    }

    override fun getNewsItemWithUrlForBookmarks(bookmarkedNewsItem: BookmarkedNewsItem): Observable<BookmarkedNewsItem> {
        // A bookmark with no publication link cannot be resolved, so it is emitted at once with
        // pageNotFound set, without any request.
        if (bookmarkedNewsItem.url == null) {
            return Observable.just(BookmarkedNewsItem(
                    bookmarkedNewsItem.bookmarkId,
                    bookmarkedNewsItem.selfLink,
                    bookmarkedNewsItem.title,
                    bookmarkedNewsItem.url,
                    false,
                    false,
                    pageNotFound = true
            ))
        } else {
            // handleErrors is false so detail failures reach the handlers below: 403, 406 and 404
            // set their own flag, any other failure turns into pageNotFound instead of silently
            // vanishing.
            val newsDetail = getNewsDetailForUrl(bookmarkedNewsItem.url, false, false)
            // Every path through this chain emits a BookmarkedNewsItem, so one broken bookmark
            // does not end the whole bookmark list with an error.
            return newsDetail
                    .map {
                        // The copy keeps the bookmark fields and attaches the loaded news item.
                        bookmarkedNewsItem.copy(newsItem = it)
                    }
                    .onErrorResumeNext(NewsItemBookmarkErrorHandler(bookmarkedNewsItem))
                    .onErrorResumeNext { throwable: Throwable ->
                        Observable.just(bookmarkedNewsItem.copy(pageNotFound = true))
                    }
        }
    }

    override fun getBookmarkedNewsItems(hrefLinks: List<HrefLink>): Observable<BookmarkedNewsItem> {
        return Observable.fromIterable(hrefLinks)
                .concatMapEager { getBookmarkedNewsDetail(it.href) }
                .concatMapEager { getNewsItemWithUrlForBookmarks(it) }
    }

    override fun loadSurveys(hrefLinks: List<HrefLink>):Observable<Map<String, Any>>{
        return Observable.fromIterable(hrefLinks)
                .flatMap { loadSurveyDetails(it.href) }
    }

    override fun loadSurveyDetails(url: String):Observable<Map<String, Any>>{
        val result = iNewsService.requestSurveyDetails(url)
        // The tag is given inline here rather than through a companion constant.
        return ApiUtils.addApiLogic(result, "get_forms_publication")
    }

    override fun loadSurveyAnswers(surveyId: String):Observable<Map<String, Any>>{
        val result = iNewsService.requestSurveyAnswers(userProvider.uuid, surveyId)
        return ApiUtils.addApiLogic(result, "get_forms_publications_submits")
    }

    override fun getBookmarkedNewsForUrl(url: String): Observable<BookmarkedNewsItem> {
        // Resolves a single bookmark URL through both stages, with the same error-to-flag handling
        // as getBookmarkedNewsItems.
        return getBookmarkedNewsDetail(url).flatMap { getNewsItemWithUrlForBookmarks(it) }
    }

    /**
     * Picks success only when the throwable is an ApiException whose httpStatusCode equals
     * expectedCode. A network error, or an ApiException with any other status, takes the failed
     * branch. For example, a 404 passed with expectedCode 204 ends up failed.
     */
    internal fun <T> handleStatusCodeResult(result: Throwable,
                                           expectedCode: Int,
                                           success: () -> T,
                                           failed: () -> T)
            : T {

        return if (result is ApiException && result.httpStatusCode == expectedCode) {
            success()
        } else {
            failed()
        }
    }

}
