/*
 * Exposes a React Native module that forwards a news item id from JS to native code as a proxy
 * event with a fixed event name and parameter key.
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.proxy.EventsProxy
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Passes My Day events from RN to native Android.
 */
class RNDelhaizeMyDay(
    reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

    @ReactMethod
    fun showNewsItem(newsItemId: Int) {
        // For example, showNewsItem(42) fires open_news_detail with the one-entry map {newsId=42}.
        EventsProxy.fireProxyEvent(
            OPEN_NEWS_ITEM_EVENT_NAME,
            hashMapOf(
                Pair(
                    NEWS_ITEM_PARAM_NAME,
                    newsItemId
                )
            )
        )
    }

    /**
     * JS finds this module under this registered name.
     */
    override fun getName() = "NativeMyDayModule"

    companion object {
        private const val NEWS_ITEM_PARAM_NAME = "newsId"
        private const val OPEN_NEWS_ITEM_EVENT_NAME = "open_news_detail"
    }
}
