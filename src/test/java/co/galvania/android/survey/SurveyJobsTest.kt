/*
 * Checks survey cards against the stub backend's seed, both on the home feed and inside a news
 * article. It looks at which action each card offers and at how a linked survey changes once its
 * React Native screen reports it answered. It also checks that binding the article's rows again
 * does not duplicate a survey row. Each test starts the backend and can edit its state before
 * launching and signing in.
 */
package co.galvania.android.survey

import androidx.recyclerview.widget.RecyclerView
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.selrania.android.spencer.core.R
import com.google.gson.JsonArray
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Survey cards on the home feed and the survey they open. */
@RunWith(HostRunner::class)
class SurveyJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun anOpenSurveyIsTakenFromItsCardAnExpiredOneOffersNothing() {
        driver.startBackend()
        driver.launch().signIn()

        // the expired survey's card offers no action; a survey shown only inside a news item gets no card
        val expired = driver.itemTexts("Canteen menu poll")
        assertTrue(expired.toString(), "Take the survey" !in expired && "View your answers" !in expired)
        // The message is the screen's texts after scrolling towards the title. The assertion
        // checks that the title is absent, because a survey linked only from a news item gets no
        // home card.
        assertFalse(driver.scrollTo("Safety quiz linked from news").texts().toString(), "Safety quiz linked from news" in driver.texts())
        val open = driver.itemTexts("How was your onboarding?")
        assertTrue(open.toString(), "Take the survey" in open)

        driver.tap("Take the survey")
        val top = driver.top
        assertEquals(SpencerReactNativeActivity::class.java, top?.javaClass)
        assertEquals("module_surveys_intro", top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
        // The initial props reach the activity as a JSON string, which must hold the open survey's
        // id, 4101.
        assertTrue(top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_INITIAL_PROPS), "\"id\":4101" in top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_INITIAL_PROPS)!!)
    }

    @Test
    fun aLinkedSurveyIsCompletedOnceAnsweredAndExpiredPastItsDateEvenIfAnswered() {
        // The seed is changed before launch, so the app fetches the article with its survey ids
        // already attached.
        val backend = driver.startBackend()
        // the canteen article links the safety quiz and last year's poll, which the user answered
        backend.state.getAsJsonObject("news").getAsJsonArray("items").map { it.asJsonObject }
            .first { it.get("title").asString == "New canteen opens on Monday" }.add("surveys", JsonArray().apply { add(4103); add(4104) })
        driver.launch().signIn().tap("Company news").tap("New canteen opens on Monday")

        val poll = driver.itemTexts("Last year's canteen poll")
        // The poll is past its date, so it shows Expired and offers neither action, even though
        // the user answered it.
        assertTrue(poll.toString(), "Expired" in poll && "View your answers" !in poll && "Take the survey" !in poll)
        val quiz = driver.itemTexts("Safety quiz linked from news")
        // The quiz is still open, so it is labelled Internal survey and can be taken.
        assertTrue(quiz.toString(), "Internal survey" in quiz && "Take the survey" in quiz)

        // the survey's React Native screen tells the app it was answered
        driver.tap("Take the survey")
        assertEquals("module_surveys_intro", driver.top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
        // Calls completedSurvey on the native surveys module the way JS would: survey id 4103, a
        // source string and a result map.
        driver.callReactNative("NativeSurveysModule.completedSurvey", """[4103, "linked_survey", {"score": 4}]""")
        driver.back()
        val done = driver.itemTexts("Safety quiz linked from news")
        // Back on the article, the quiz's row now offers the answers instead of the survey.
        assertTrue(done.toString(), "Completed" in done && "View your answers" in done && "Take the survey" !in done)
    }

    @Test
    fun aLinkedSurveyShowsOnceWhenTheArticleIsBoundAgain() {
        // Only one survey is linked this time, so a duplicate row would be easy to count.
        val backend = driver.startBackend()
        backend.state.getAsJsonObject("news").getAsJsonArray("items").map { it.asJsonObject }
            .first { it.get("title").asString == "New canteen opens on Monday" }.add("surveys", JsonArray().apply { add(4103) })
        driver.launch().signIn().tap("Company news").tap("New canteen opens on Monday").scrollTo("Safety quiz linked from news")

        // the article's rows are bound again, as a refresh of the list does
        driver.top!!.findViewById<RecyclerView>(R.id.lst_items).adapter!!.notifyDataSetChanged()
        // The rebinding is left to finish before the texts are counted.
        driver.settle()
        assertEquals(driver.texts().toString(), 1, driver.texts().count { it == "Safety quiz linked from news" })
    }
}
