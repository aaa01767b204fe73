/*
 * Describes a news topic, whose label comes from a string resource when one is set and otherwise
 * from its stored name.
 */
package co.galvania.android.news.model

import android.content.Context

import co.galvania.android.core.sites.model.Site

import com.obravia.android.spencer.news.R

data class NewsTopic @JvmOverloads constructor(val id: Int?,
                     val name: String,
                     val site: Site?,
                     val sortPosition: Int,
                     val is_default: Boolean,
                     val canUnsubscribe: Boolean,
                     var subscribed: Boolean = false,
                     val stringRes: Int? = null) {
    companion object {
        /**
         * Builds the feed tab as a topic with no id or site, labelled only through stringRes.
         */
        fun myFeed() = NewsTopic(null, "", null, 0, false, true, false, R.string.module_companynews_overview_tab_feed)
    }

    /**
     * Uses stringRes only when both context and stringRes are non-null, so a null context returns
     * name even for myFeed().
     */
    fun getName(context: Context?) = context?.let { stringRes?.let { context.getString(it) } } ?: name
}
