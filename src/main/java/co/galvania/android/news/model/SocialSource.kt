/*
 * Lists the social networks a feed item can come from, each with a display title and its own icon
 * and label resource. parse maps a raw lowercase key onto a value.
 */
package co.galvania.android.news.model

import com.obravia.android.spencer.news.R

enum class SocialSource(val title: String) {
    TWITTER("Twitter"),
    INSTAGRAM("Instagram"),
    LINKEDIN("LinkedIn"),
    UNKNOWN("unknown");

    val icon: Int get() = when(this) {
        TWITTER -> R.drawable.ico_twitter
        INSTAGRAM -> R.drawable.ico_instagram
        LINKEDIN -> R.drawable.ico_linkedin
        UNKNOWN -> R.drawable.ico_news
    }

    val string: Int get() = when(this) {
        TWITTER -> R.string.module_companynews_card_social_source_twitter
        INSTAGRAM -> R.string.module_companynews_card_social_source_instagram
        LINKEDIN -> R.string.module_companynews_card_social_source_linkedin
        UNKNOWN -> R.string.module_companynews_display_name
    }

    companion object {
        /**
         * Any key that is not one of these three exact lowercase strings, such as "Twitter", falls
         * to UNKNOWN, which shows the news icon and the module name.
         */
        fun parse(input: String): SocialSource = when(input) {
            "twitter" -> TWITTER
            "instagram" -> INSTAGRAM
            "linkedin" -> LINKEDIN
            else -> UNKNOWN
        }
    }
}
