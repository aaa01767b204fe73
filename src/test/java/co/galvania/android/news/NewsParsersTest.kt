/*
 * Checks that the news model's parse functions map the server's exact lowercase strings to enum
 * values. Anything else, including a differently cased known value, becomes UNKNOWN. For social
 * sources it also checks the icon and title resources each value carries, with an unknown source
 * taking the news icon.
 */
package co.galvania.android.news

import co.galvania.android.news.model.CommentingType
import co.galvania.android.news.model.SocialSource
import com.obravia.android.spencer.news.R
import org.junit.Assert.assertEquals
import org.junit.Test

class NewsParsersTest {

    @Test
    fun socialDigestTypeSelectsSourceIconAndTitle() {
        assertEquals(SocialSource.LINKEDIN, SocialSource.parse("linkedin"))
        assertEquals(R.drawable.ico_instagram, SocialSource.parse("instagram").icon)
        assertEquals(R.string.module_companynews_card_social_source_twitter, SocialSource.parse("twitter").string)
        // only the server's lowercase keys are known; anything else is shown as news
        assertEquals(SocialSource.UNKNOWN, SocialSource.parse("Twitter"))
        assertEquals(R.drawable.ico_news, SocialSource.parse("facebook").icon)
    }

    @Test
    fun commentingTypeParsesTheServerValues() {
        assertEquals(CommentingType.INTERNAL, CommentingType.parse("internal"))
        assertEquals(CommentingType.EXTERNAL, CommentingType.parse("external"))
        assertEquals(CommentingType.NONE, CommentingType.parse("none"))
        assertEquals(CommentingType.UNKNOWN, CommentingType.parse("Internal"))
    }
}
