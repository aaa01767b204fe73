/*
 * Declares the contract for a news helper that stores article HTML locally, keyed by a guid
 * string, and fetches feeds, topic pages, comments, details and bookmarks as RxJava Observables.
 * It also covers likes, comments, bookmarks and topic subscriptions, which return Retrofit or
 * OkHttp response types, and exposes sync operations as Singles. Mapping functions turn API
 * response models into domain models; some of them take and return Observables so they can sit
 * inside fetch chains.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.news.api.responsemodel.NewsItemApiLightResponse
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentsCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemLikesCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse
import co.galvania.android.news.api.responsemodel.SocialDigestItemApiResponse
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.model.NewsItemComment
import co.galvania.android.news.model.NewsTopic
import co.galvania.android.news.model.SocialDigestItem

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.util.ArrayList

import kotlin.Pair

import okhttp3.ResponseBody

import retrofit2.Response

interface INewsServiceHelper {

    /**
     * Returns a mutable java.util.ArrayList rather than a read-only List, so callers receive a
     * type they can modify.
     */
    fun getBlackList(): ArrayList<String>
    fun getNewsHtmlFolder(): File
    /**
     * HTML files are keyed by a String guid, while the network lookups below take an Int newsId;
     * the two identifiers are separate values.
     */
    fun getNewsHtmlFileForId(guid: String): File
    fun saveHtmlFile(guid: String, html: String)

    fun getMyNewsFeed(): Observable<ApiResponse>

    fun handleReceivedNewsItems(newsItems: List<NewsItem>)
    fun getNewsItemWithUrlForBookmarks(bookmarkedNewsItem: BookmarkedNewsItem): Observable<BookmarkedNewsItem>

    fun getFirstNewsPageForTopic(topicId: Int): Observable<ApiResponse>
    fun getNewsPagesForTopic(topicId: Int): Observable<ApiResponse>
    fun getNewsPageForUrl(url: String): Observable<ApiResponse>
    fun getFirstCommentPageForNewsArticle(newsId: Int): Observable<ApiResponse>
    fun getCommentPageForUrl(url: String): Observable<ApiResponse>

    /**
     * handleErrors defaults to true for Kotlin callers; Java callers must pass every argument
     * because no overloads are generated.
     */
    fun getNewsDetailForId(newsId: Int, collectLikes: Boolean, handleErrors: Boolean = true): Observable<NewsItem>
    fun getNewsDetailForUrl(url: String, collectLikes: Boolean, handleErrors: Boolean = true): Observable<NewsItem>
    /**
     * Unlike the two detail methods above, this one has no collectLikes flag.
     */
    fun getNewsDetailForUrlLight(url: String, handleErrors: Boolean = true): Observable<NewsItem>

    /**
     * The likes and comments counts come back as separate raw API responses;
     * combineNewsDetailLikesAndComments below accepts exactly these two types for merging.
     */
    fun getNewsDetailLikesCount(newsId: Int): Observable<NewsItemLikesCountApiResponse>
    fun getNewsDetailCommentsCount(newsId: Int): Observable<NewsItemCommentsCountApiResponse>
    fun getNewsDetailLikesAndComments(newsDetailToEnhance: NewsItem): Observable<NewsItem>

    fun fetchNewsAttachment(newsId: Int, attachmentId: String): Observable<Response<ResponseBody>>
    /**
     * Response<Void> carries only status and headers, so callers judge success from the HTTP code.
     */
    fun unbookmarkNewsItemForUrl(url: String): Observable<Response<Void>>
    fun unbookmarkNewsItem(newsId: Int): Observable<Response<Void>>
    fun getTopicDetail(url: String): Observable<NewsTopic>
    /**
     * An OkHttp ResponseBody holds network resources until it is closed or fully read, so
     * subscribers should consume it.
     */
    fun bookmarkNewsItemForId(newsId: Int): Observable<ResponseBody>
    fun unlikeNewsItem(likedNewsItem: NewsItem): Observable<Response<Void>>
    fun likeNewsItem(likedNewsItem: NewsItem): Observable<ResponseBody>
    fun postComment(currentNewsDetail: NewsItem, comment: String): Observable<ResponseBody>
    fun getCommentDetail(url: String): Observable<NewsItemComment>
    fun checkBookmarkedNewsForId(newsId: Int): Observable<Boolean>

    /**
     * Each emission pairs a bookmark with a nullable String, and callers must handle null in the
     * second slot.
     */
    fun getBookmarkedNews(): Observable<Pair<BookmarkedNewsItem, String?>>
    fun getBookmarkedNewsForUrl(url: String): Observable<BookmarkedNewsItem>
    fun getBookmarkedNewsByUrl(url: String): Observable<Pair<BookmarkedNewsItem, String?>>
    fun getBookmarkedNewsDetail(url: String): Observable<BookmarkedNewsItem>
    fun getBookmarkedNewsItems(hrefLinks: List<HrefLink>): Observable<BookmarkedNewsItem>

    fun handleReceivedSocialDigests(socialDigests: List<SocialDigestItem>)

    /**
     * Survey results are untyped maps, so callers cast values by key.
     */
    fun loadSurveys(links: List<HrefLink>): Observable<Map<String, Any>>
    fun loadSurveyAnswers(surveyId: String): Observable<Map<String, Any>>
    fun loadSurveyDetails(url: String): Observable<Map<String, Any>>

    /**
     * Each sync call is a Single, so it emits exactly one Boolean or an error.
     */
    fun sync(): Single<Boolean>
    fun syncPersonalNewsFeed(): Single<Boolean>
    fun syncTopics(): Single<Boolean>
    fun syncSocialDigests(): Single<Boolean>

    fun getTopics(): Observable<List<NewsTopic>>
    fun getSubscribedTopics(): Observable<List<NewsTopic>>
    fun getTopicSubscriptions(): Observable<List<NewsTopic>>
    fun subscribeToTopic(topicId: Int): Observable<Response<Void>>
    fun removeTopicSubscription(topicId: Int): Observable<Response<Void>>

    /**
     * Synchronous and non-reactive: the caller must already hold both count responses before
     * merging them into the item.
     */
    fun combineNewsDetailLikesAndComments(
        newsDetailToEnhance: NewsItem,
        likesResponse: NewsItemLikesCountApiResponse,
        commentsResponse: NewsItemCommentsCountApiResponse
    ): NewsItem

    fun mapApiTopicToNewsTopic(apiNewsTopic: NewsTopicApiResponse): NewsTopic

    fun mapNewsItemResponseLight(newsResponse: NewsItemApiLightResponse): NewsItem

    /**
     * Takes the response stream rather than a single value, so the mapping composes onto an
     * existing fetch; collectLikes mirrors the flag on the detail getters.
     */
    fun mapNewsItemResponse(
        newsObservable: Observable<NewsItemApiResponse>,
        collectLikes: Boolean
    ):
            Observable<NewsItem>

    fun mapApiNewsItemToNewsItem(newsItem: NewsItemApiResponse): NewsItem

    /**
     * Works like mapNewsItemResponse, with an Observable in and an Observable out, but has no
     * flag.
     */
    fun mapCommentResponse(commentObservable: Observable<NewsItemCommentApiResponse>):
            Observable<NewsItemComment>

    fun mapSocialDigestApiItem(socialDigestItem: SocialDigestItemApiResponse): SocialDigestItem
}
