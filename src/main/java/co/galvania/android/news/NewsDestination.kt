/*
 * Turns three news route URLs into screen launches on the current CoreActivity. Each @Route method
 * reads the route's query parameters and returns true only when it started something. A missing
 * activity or a missing required parameter yields false. The detail route picks either a React
 * Native screen or the native NewsDetailActivity, based on a feature flag. The attachment route
 * downloads the file through the lazily resolved NewsService, shows a loading overlay and opens
 * the result as a temp file; retrying re-runs the whole download.
 */
package co.galvania.android.news

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.external.content.ExternalFileProvider
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.news.overview.NewsOverviewActivity
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.news.R

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

class NewsDestination(val context: Context) : KoinComponent {
    /**
     * Resolved once per instance; NewsService is looked up from it only on the first use of
     * newsService.
     */
    private val rootScope: Scope = getKoin().rootScope

    private val newsService by lazy { rootScope.get<NewsService>() }

    @Route(url = NewsConstants.DESTINATION_NEWS_OVERVIEW)
    fun openNewsOverview(options: RouteOptions): Boolean {
        val act = options.coreActivity
        // A topic id preselects a topic in the overview, and the topic name is optional and may be
        // null. Without an activity nothing can be started, so the route reports false.
        return if (act != null && options.queryParameters.containsKey(NewsConstants.KEY_TOPIC_ID)) {
            val intent = NewsOverviewActivity.createWithPreSelectedTopic(
                act,
                options.queryParameters[NewsConstants.KEY_TOPIC_ID]!!,
                options.queryParameters[NewsConstants.KEY_TOPIC_NAME]
            )
            intent.putExtra("module_analytics_name", NewsConstants.MODULE_ANALYTICS_NAME)
            act.startActivity(intent)
            true
        } else if (act != null) {
            act.startActivity(NewsOverviewActivity.create(act))
            true
        } else false
    }

    @Route(url = NewsConstants.DESTINATION_ITEM_DETAIL)
    fun onOpenNewsDetail(options: RouteOptions): Boolean {
        // Logged on every hit, even when the route then returns false.
        ServiceProvider.get(LoggingService::class.java).log(this, "Hitting news detail")
        return if (options.coreActivity != null) {
            openDetail(options.coreActivity!!, options.queryParameters)
        } else {
            false
        }
    }

    private fun openDetail(act: CoreActivity, args: Map<String, String>): Boolean {
        // Both keys must be present, but only the id's value is read, so is_public only gates on
        // presence. For example, news_item_id=42 alone returns false.
        return if (args.containsKey(NewsConstants.KEY_NEWS_ITEM_ID) && args.containsKey("is_public")) {
            val enabled = SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.NEWS_DETAIL_V2)
            if (enabled) {
                val props = SpencerRNNavigation.getInitialProperties(
                    NewsConstants.MODULE_NAME, act, R.string::class.java.fields, false
                ).toMutableMap()
                // toInt throws NumberFormatException on a non-numeric id such as "abc", so the id
                // must be digits.
                val itemId = args[NewsConstants.KEY_NEWS_ITEM_ID]!!.toInt()
                // The React Native screen receives the item id under the key "id", merged into the
                // module's initial properties.
                props[NewsConstants.SURVEY_MODEL_SURVEY_ID] = itemId

                val intent = SpencerReactNativeActivity.IntentFactory.create(
                    act,
                    NewsConstants.RN_DETAIL_V2_SCREEN,
                    spencerModuleName = NewsConstants.MODULE_NAME,
                    initialProperties = props
                )

                act.startActivity(intent)
            } else {
                val intent = NewsDetailActivity.create(
                    act,
                    args[NewsConstants.KEY_NEWS_ITEM_ID]!!.toInt()
                )
                intent.putExtra("module_analytics_name", NewsConstants.MODULE_ANALYTICS_NAME)
                // Passes the optional details parameter through; it is null when the route omitted
                // it.
                intent.putExtra("details", args["details"])
                act.startActivity(intent)
            }
            true
        } else false
    }

    @Route(url = NewsConstants.DESTINATION_ITEM_DETAIL_ATTACHMENT)
    fun onOpenAttachment(options: RouteOptions): Boolean {
        return if (options.coreActivity != null) {
            val newsId = options.queryParameters["news_item_id"]
            val attachmentId = options.queryParameters["attachmentId"]
            if (newsId != null && attachmentId != null) {
                // Both ids are required and newsId must parse as an Int; the return true exits the
                // function directly.
                openAttachment(options.coreActivity!!, newsId.toInt(), attachmentId)
                return true
            } else
                false
        } else
            false
    }

    private fun openAttachment(coreActivity: CoreActivity, newsId: Int, attachmentId: String) {
        newsService.fetchNewsAttachment(
            newsId = newsId,
            attachmentId = attachmentId
        )
            .bindOnLifecycle(coreActivity)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The overlay appears as soon as the download is subscribed to and is dismissed on
                // completion.
                coreActivity.showLoadingOverlay(null)
            }
            .doOnComplete {
                coreActivity.showLoadingOverlay(null).dismiss()
            }
            .map { ExternalFileProvider.createShareableTempFile(coreActivity, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Retrying re-downloads the attachment
                ExternalFileProvider.openFile(coreActivity, it, {
                    openAttachment(coreActivity, newsId, attachmentId)
                })
            }, {
                // On a download or file error, the failure is logged and the overlay shows the
                // error with a retry that calls openAttachment again from scratch.
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                coreActivity.showLoadingOverlay(null).showError(coreActivity, it, retryFunction = {
                    openAttachment(coreActivity, newsId, attachmentId)
                })
            })
    }
}
