/*
 * Drives NativeFeedService over a DbCardRepo on the default database. Cards added with addCard
 * stay queued until applyChanges hands them to the new-cards listener and stores them. Removal is
 * a soft delete, and re-adding or restarting doesn't bring a removed card back. setUp registers
 * the "note" type with a ModuleManager provided through Koin, and tearDown stops Koin so the next
 * test can start it again. Feed calls run on Dispatchers.IO while the test thread idles the paused
 * main looper.
 */
package com.obravia.android.spencer.core.feed

import android.os.Looper
import co.galvania.android.core.module.ModuleManager
import co.selrania.android.orm.query.filter.EqualsFilter
import com.obravia.android.spencer.core.config.SpencerConfigRaw
import com.obravia.android.spencer.core.data.DatabaseManager
import com.obravia.android.spencer.core.data.card.DbCardRepo
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.utils.GsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeFeedServiceTest {

    /**
     * The default value lets Note be built with no arguments.
     */
    data class Note(val text: String = "")

    class NoteCard : DbCard<Note> {
        constructor() : super()
        /**
         * Card type "note" is the key registered in setUp, so stored rows of that type map back to
         * NoteCard.
         */
        constructor(text: String) : super("note", Note(text))
    }

    private lateinit var repo: DbCardRepo
    /**
     * Each list the listener received, as note texts in order, so shown.last() is the latest feed.
     */
    private val shown = mutableListOf<List<String>>()

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // A minimal config the parser accepts, with the API base URL on the loopback address.
        val config = GsonParser.singleton.parseFromJsonString("""{"api":{"base_url":"http://127.0.0.1/"},"identity_v2":{},
            "app":{"company":{"name":"c"},"general":{},"localization":{"supported_locale_identifiers":["en"],"phone_formatting_region":"BE"},
            "privacy_policy":{"type":"direct","version":"1"},"profile":{}},"analytics":{},
            "push_notifications":{"cognito_identity_pool_id":"p","application_name_prefix":"a","arn_prefix":"r"}}""",
            SpencerConfigRaw::class.java)!!.toSpencerConfig()
        val moduleManager = ModuleManager(context, config)
        moduleManager.supportedCardTypes["note"] = Pair(0, NoteCard::class.java)
        startKoin { modules(module { single { moduleManager } }) }
        repo = DbCardRepo(DatabaseManager(context).defaultDB)
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Each call builds a new service over the same repo, so one test can check that a second
     * service reads what the first stored.
     */
    private fun feed() = NativeFeedService(repo).apply {
        setNewCardsListener { cards -> shown += cards.map { (it.parsedConfig as Note).text } }
    }

    /** Runs a feed call off the main thread while the main looper runs what it posts there. */
    private fun run(block: suspend () -> Unit) {
        // The block runs off the test thread, so it can wait for work it posts to the main looper
        // while this thread keeps idling that looper.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // await rethrows any exception the block threw, so a failing feed call fails the test.
        runBlocking { job.await() }
    }

    /**
     * Reads stored rows by their deleted flag, "1" or "0", as note texts.
     */
    private fun stored(deleted: Boolean) = repo.query(repo.startQuery().setWhereFilter(EqualsFilter("deleted", if (deleted) "1" else "0")))
        .toList().map { (it.parsedConfig as Note).text }

    @Test
    fun addedCardsReachTheFeedAndTheDatabaseOnApply() {
        val feed = feed()
        feed.addCard(NoteCard("a"))
        // addCard alone calls no listener; cards reach it only on applyChanges.
        assertEquals(emptyList<List<String>>(), shown)

        run { feed.applyChanges() }

        assertEquals(listOf(listOf("a")), shown)
        assertEquals(listOf("a"), stored(deleted = false))
    }

    @Test
    fun removedCardStaysRemovedOnTheNextSyncAndAfterARestart() {
        val feed = feed()
        feed.addCard(NoteCard("a"))
        feed.addCard(NoteCard("b"))
        run { feed.applyChanges() }

        // Removing "a" sends the listener only "b" and keeps "a" as a deleted row.
        run { feed.removeCardAndNotify(feed.getImmutableFeedCards().first { (it.parsedConfig as Note).text == "a" }) }
        assertEquals(listOf("b"), shown.last())
        assertEquals(listOf("a"), stored(deleted = true))

        // Adding the same two texts again after a removal.
        feed.addCard(NoteCard("a"))
        feed.addCard(NoteCard("b"))
        run { feed.applyChanges() }
        // The removed "a" is expected to stay out on the next apply.
        assertEquals(listOf("b"), shown.last())

        // A fresh service over the same repo, standing in for a restart, also finds only "b".
        assertEquals(listOf("b"), feed().getImmutableFeedCards().map { (it.parsedConfig as Note).text })
    }

    @Test
    fun removingTheCardsOfATypeRemovesThemAll() {
        val feed = feed()
        listOf("a", "b", "c").forEach { feed.addCard(NoteCard(it)) }
        run { feed.applyChanges() }

        // A predicate of true matches every Note card, so all three go.
        run { feed.removeCard<Note> { true } }

        assertEquals(emptyList<String>(), shown.last())
        assertEquals(emptyList<String>(), stored(deleted = false))
        assertEquals(emptyList<DbCard<*>>(), feed.getImmutableFeedCards())
    }

    @Test
    fun aSyncFindsTheCardsOfItsTypeShownAndQueued() {
        val feed = feed()
        feed.addCard(NoteCard("a"))
        run { feed.applyChanges() }
        // "b" is queued but not applied, yet getAllCards is expected to find it after the shown
        // "a".
        feed.addCard(NoteCard("b"))

        assertEquals(listOf("a", "b"), feed.getAllCards(NoteCard::class.java, "note").map { (it.parsedConfig as Note).text })
        assertEquals(emptyList<NoteCard>(), feed.getAllCards(NoteCard::class.java, "other"))
    }
}
