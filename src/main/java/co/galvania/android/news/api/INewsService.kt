/*
 * Declares the news module's HTTP API as a Retrofit interface covering the feed, items, comments,
 * likes, bookmarks, topic subscriptions, social digests, surveys and attachments. Every method
 * returns a cold RxJava Observable, so no request is sent until something subscribes. Fixed-path
 * methods fill their {placeholders} from @Path arguments whose names come from the companion
 * constants. The @Url variants take a complete link instead. Methods typed with a parsed body
 * report non-2xx replies as errors, while those returning Response leave the status code to the
 * caller. Each call also carries a name through its @Name parameter.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.media.Media
import co.galvania.android.news.api.postmodel.PostBookmarkBody
import co.galvania.android.news.api.postmodel.PostCommentBody
import co.galvania.android.news.api.postmodel.PostLikeBody
import co.galvania.android.news.api.postmodel.PostTopicBody
import co.galvania.android.news.api.responsemodel.BookmarkedNewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemApiLightResponse
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemCommentsCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsItemLikesCountApiResponse
import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse
import co.galvania.android.news.api.responsemodel.SocialDigestItemApiResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Name
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface INewsService {

    @GET("/api/users/{spencerUuid}/news/feed")
    fun requestNewsFeed(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                        @Name name: String): Observable<ApiResponse>

    @GET("/api/news/social-digests")
    fun requestSocialDigests(@Name name: String): Observable<ApiResponse>

    @GET("/api/news/social-digests/{socialDigestId}")
    fun requestSocialDigestDetailById(@Path("socialDigestId") socialDigestId: String,
                                      @Name name: String): Observable<SocialDigestItemApiResponse>

    @GET
    fun requestSocialDigestDetail(@Url url: String,
                                  @Name name: String): Observable<SocialDigestItemApiResponse>

    /**
     * The Int id is written with toString, so 42 yields /api/news/items/42. A non-2xx status
     * reaches the subscriber as an HttpException, because the body type is not wrapped in
     * Response.
     */
    @GET("/api/news/items/{newsItemId}")
    fun requestNewsItemDetailById(@Path("newsItemId") newsItemId: Int,
                                  @Name name: String): Observable<NewsItemApiResponse>

    @GET
    fun requestNewsItemDetail(@Url url: String,
                              @Name name: String): Observable<NewsItemApiResponse>

    @GET
    fun requestNewsItemDetailLight(@Url url: String,
                                   @Name name: String): Observable<NewsItemApiLightResponse>

    /**
     * Two overloads share this name: this one calls the fixed collection path, and the next one
     * calls whatever URL it is given.
     */
    @GET("/api/news/items")
    fun requestNewsItems(@Name name: String): Observable<ApiResponse>

    @GET
    fun requestNewsItems(@Url url: String,
                         @Name name: String): Observable<ApiResponse>

    @GET
    fun requestMediaForUrl(@Url url: String,
                           @Name name: String): Observable<Media>

    @GET("/api/news/topics/{newsTopicId}/items")
    fun requestNewsItemsForTopic(@Path("newsTopicId") newsTopicId: Int,
                                 @Name name: String): Observable<ApiResponse>

    /**
     * Without a leading slash, this path is resolved under the base URL's own path, whereas paths
     * starting with '/' replace the base path from the host root.
     */
    @GET("api/news/items/{newsItemId}/comments/count")
    fun requestNewsItemCommentsCount(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                                     @Name name: String): Observable<NewsItemCommentsCountApiResponse>

    @GET("api/news/items/{newsItemId}/liked-items/count")
    fun requestNewsItemLikesCount(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                                  @Name name: String): Observable<NewsItemLikesCountApiResponse>

    /**
     * The body object is serialized by the converter configured on the Retrofit instance.
     * ResponseBody hands the reply back unparsed, so reading and closing it is left to the
     * subscriber.
     */
    @POST("/api/users/{spencerUuid}/news/liked-items")
    fun postNewsItemsLiked(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                           @Body jsonBody: PostLikeBody,
                           @Name name: String): Observable<ResponseBody>

    @GET("/api/news/items/{newsItemId}/comments")
    fun fetchCommentsForNewsItem(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                                 @Name name: String): Observable<ApiResponse>

    @GET
    fun fetchCommentPageForUrl(@Url url: String,
                               @Name name: String): Observable<ApiResponse>

    /**
     * Both placeholders must be filled: newsItemId through the shared constant and commentId as a
     * string, giving for example /api/news/items/7/comments/c1.
     */
    @GET("/api/news/items/{newsItemId}/comments/{commentId}")
    fun fetchCommentOnNewsItem(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                               @Path("commentId") commentId: String,
                               @Name name: String): Observable<NewsItemCommentApiResponse>

    @GET
    fun fetchCommentOnNewsItem(@Url url: String,
                               @Name name: String): Observable<NewsItemCommentApiResponse>

    @POST("/api/news/items/{newsItemId}/comments")
    fun postCommentOnNewsItem(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                              @Body postBody: PostCommentBody,
                              @Name name: String): Observable<ResponseBody>

    @GET("/api/users/{spencerUuid}/news/topic-subscriptions")
    fun getSubscribedTopics(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                            @Name name: String): Observable<ApiResponse>

    @GET
    fun getSubscribedTopicsByUrl(@Url url: String,
                                 @Name name: String): Observable<ApiResponse>

    /**
     * An Observable of Response<Void> emits the response for every HTTP status and errors only on
     * transport failure, so callers must check isSuccessful or the code themselves.
     */
    @POST("/api/users/{spencerUuid}/news/topic-subscriptions")
    fun postTopicSubscription(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                              @Body jsonBody: PostTopicBody,
                              @Name name: String): Observable<Response<Void>>

    @DELETE("/api/users/{spencerUuid}/news/topic-subscriptions/{newsTopicId}")
    fun deleteTopicSubscription(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                                @Path("newsTopicId") newsTopicId: Int,
                                @Name name: String): Observable<Response<Void>>

    @GET
    fun requestNewsTopicDetail(@Url url: String,
                               @Name name: String): Observable<NewsTopicApiResponse>

    @GET
    fun requestNewsTopicsForUrl(@Url url: String,
                                @Name name: String): Observable<ApiResponse>

    /**
     * The template comes from PATH_NEWS_TOPICS. Annotation arguments must be compile-time
     * constants, which is why the shared paths are const vals.
     */
    @GET(PATH_NEWS_TOPICS)
    fun requestNewsTopics(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                          @Name name: String): Observable<ApiResponse>

    @GET(PATH_BOOKMARKED_NEWS)
    fun requestBookmarkedNewsItems(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                                   @Name name: String): Observable<ApiResponse>

    @GET
    fun requestBookmarkedNewsItemsByUrl(@Url url: String,
                                        @Name name: String): Observable<ApiResponse>

    @POST(PATH_BOOKMARKED_NEWS)
    fun postBookmarkedNewsItem(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                               @Body jsonBody: PostBookmarkBody,
                               @Name name: String): Observable<ResponseBody>

    @GET
    fun requestBookmarkedNewsItemForUrl(@Url url: String,
                                        @Name name: String): Observable<BookmarkedNewsItemApiResponse>

    @GET(PATH_BOOKMARKED_NEWS_ITEM)
    fun requestBookmarkedNewsItem(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                                  @Path("newsItemId") newsItemId: Int,
                                  @Name name: String): Observable<BookmarkedNewsItemApiResponse>

    /**
     * Retrofit requires HEAD methods to declare Void, so the answer is carried only by the status
     * code. A 404 arrives as a Response whose code the caller reads, not through onError.
     */
    @HEAD(PATH_BOOKMARKED_NEWS_ITEM)
    fun checkBookmarkedNewsItem(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                                @Path("newsItemId") newsItemId: Int,
                                @Name name: String): Observable<Response<Void>>

    @DELETE(PATH_BOOKMARKED_NEWS_ITEM)
    fun deleteBookmarkedNewsItem(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                                 @Path("newsItemId") newsItemId: Int,
                                 @Name name: String): Observable<Response<Void>>

    @DELETE
    fun deleteBookmarkedNewsItem(@Url url: String,
                                 @Name name: String): Observable<Response<Void>>

    @GET("/api/sites/{siteId}/news/items")
    fun getNewsItemsForSite(@Path("siteId") siteId: String,
                            @Name name: String): Observable<ApiResponse>

    @GET("/api/users/{spencerUuid}/news/liked-items")
    fun requestLikedItems(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                          @Name name: String): Observable<ApiResponse>

    @HEAD("/api/users/{spencerUuid}/news/liked-items/{newsItemId}")
    fun checkNewsItemLiked(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                           @Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                           @Name name: String): Observable<Response<Void>>

    @DELETE("/api/users/{spencerUuid}/news/liked-items/{newsItemId}")
    fun deleteLikeOnNewsItem(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                             @Path("newsItemId") newsItemId: Int,
                             @Name name: String): Observable<Response<Void>>

    /**
     * Kotlin callers that omit name get API_NAME_GET_SURVEY_ANSWERS filled in at the call site.
     * The reply is decoded into an untyped map, so no fixed schema applies and values arrive as
     * whatever types the converter produces.
     */
    @GET(PATH_SURVEY_ANSWERS)
    fun requestSurveyAnswers(@Path(PARAM_SPENCER_UUID) spencerUuid: String,
                             @Path(PARAM_SURVEY_ID) surveyId: String,
                             @Name name: String = API_NAME_GET_SURVEY_ANSWERS): Observable<Map<String, Any>>

    @GET
    fun requestSurveyDetails(@Url url: String,
                             @Name name: String = API_NAME_GET_SURVEY_DETAILS): Observable<Map<String, Any>>

    @GET("/api/news/items/{newsItemId}/attachments/{attachmentId}")
    fun fetchNewsAttachment(@Path(PARAM_NEWS_ITEM_ID) newsItemId: Int,
                            @Path("attachmentId") attachmentId: String,
                            @Name name: String): Observable<Response<ResponseBody>>

    companion object {
        // These are public so that callers and the survey methods' default arguments can refer to
        // the same names.
        const val API_NAME_GET_SURVEY_ANSWERS = "get_forms_publications_submits"
        const val API_NAME_GET_SURVEY_DETAILS = "get_forms_publication"

        // Each value must equal the placeholder text inside the path templates, since @Path binds
        // by name.
        private const val PARAM_SPENCER_UUID = "spencerUuid"
        private const val PARAM_NEWS_ITEM_ID = "newsItemId"
        private const val PARAM_SURVEY_ID = "surveyId"

        // With spencerUuid abc and newsItemId 42, the item template below expands to
        // api/users/abc/news/bookmarks/42. Because there is no leading slash, that path is
        // resolved relative to the base URL's path.
        private const val PATH_BOOKMARKED_NEWS = "api/users/{spencerUuid}/news/bookmarks"
        private const val PATH_BOOKMARKED_NEWS_ITEM = PATH_BOOKMARKED_NEWS + "/{newsItemId}"
        // This path is built by concatenation and the next by string templates. Both forms of
        // const val stay compile-time constants, so both can be used in annotations.
        private const val PATH_NEWS_TOPICS = "/api/users/{" + PARAM_SPENCER_UUID + "}/news/topics"
        private const val PATH_SURVEY_ANSWERS = "/api/users/{$PARAM_SPENCER_UUID}/forms/surveys/{$PARAM_SURVEY_ID}/submits"
    }
}
