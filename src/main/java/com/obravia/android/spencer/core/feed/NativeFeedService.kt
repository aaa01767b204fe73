/*
 * Keeps the feed's cards in memory, backed by a card repository, and tells registered listeners
 * when the feed changes. New cards wait in a pending queue until applyChanges takes them all,
 * drops duplicates and merges them with the stored cards that are not deleted. It then orders the
 * result, stores new cards and hands the new stack to listeners on the main dispatcher. Type-wide
 * and full deletions are posted to the main thread in FIFO order through the action queue. Two
 * cards count as duplicates when their JSON configs parse to equal maps once volatile date and
 * media keys are nulled.
 */
package com.obravia.android.spencer.core.feed

import android.os.Handler
import android.os.Looper

import co.selrania.android.orm.query.QueryBuilder
import co.selrania.android.orm.query.UpdateValue
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.query.filter.IFilter
import co.selrania.android.orm.query.result.QueryResult
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.getstream.models.DbIgnored

import com.obravia.android.spencer.core.data.card.DbCardRepo
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.google.gson.Gson

import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Building an instance runs a database query at once, because feedCards is loaded from storage
 * during construction.
 */
class NativeFeedService(private val mCardRepo: DbCardRepo) : FeedService {

    private val gson by lazy { Gson() }
    /**
     * Listeners are invoked in the order they were added, and nothing in this class ever removes
     * one.
     */
    private val notifyNewCardStack = mutableListOf<(List<DbCard<*>>) -> Unit>()
    /**
     * Cards added here stay invisible to getCards until applyChanges takes them out of this queue.
     */
    private val pendingCards = ConcurrentLinkedDeque<DbCard<*>>()
    /**
     * Starts with the non-deleted rows in storage, newest creationDate first.
     */
    private var feedCards = loadCardsFromDb().toMutableList()
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    private val actionQueue = ConcurrentLinkedQueue<() -> Unit>()
    /**
     * Keeps applyChanges calls from overlapping, since each one empties both lists before
     * rebuilding the feed.
     */
    private val applyMutex = Mutex()

    fun clean() {
        removeAllCards()
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the feed
     * itself.
     */
    override fun getCards(): MutableList<DbCard<*>> {
        synchronized(feedCards) {
            return feedCards
        }
    }

    override fun getImmutableFeedCards(): List<DbCard<*>> {
        return synchronized(feedCards) {
            // Builds a new list that keeps only the first card of each config, so callers get a
            // snapshot.
            return feedCards.onlyUnique()
        }
    }

    override fun setNewCardsListener(callback: (List<DbCard<*>>) -> Unit) {
        notifyNewCardStack += callback
    }

    /**
     * Rows that come back null from the query are left out.
     */
    private fun loadCardsFromDb(): MutableList<DbCard<*>> =
        getFeedFromDb().toList().filterNotNull().toMutableList()

    @Synchronized
    override fun <T> getImmutableFeedCards(type: Class<T>, cardType: String): List<T> {
        // The runtime class must equal type exactly, so subclasses of type are not returned. The
        // cast to T is unchecked.
        return getImmutableFeedCards().mapNotNull { card ->
            if (card.type == cardType && card::class.java == type) {
                card as T
            } else null
        }
    }

    override fun <T> getDeletedCards(type: Class<T>, cardViewConstant: String): Iterable<T> {
        // The type argument filters nothing: deleted rows are selected only by their type string,
        // and the cast is unchecked.
        return queryDeletedCards(cardViewConstant).toList() as Iterable<T>
    }

    override fun <T> getAllCards(type: Class<T>, cardViewConstant: String): List<T> {
        // The feed's cards and those waiting for the next applyChanges, so a sync finds what it added before.
        val cards = synchronized(feedCards) { feedCards.toList() } + pendingCards.toList()
        // As in the typed getImmutableFeedCards, the class has to match exactly, not through
        // inheritance.
        return cards.filter { it.type == cardViewConstant && it::class.java == type }.map { it as T }
    }

    /**
     * Adds a new card to the feed but preserves uniqueness
     */
    override fun addOrUpdateUniqueCard(card: DbCard<*>) {
        // No deleted filter is applied, so soft-deleted rows of this type are included too.
        val alreadyDisplayed = queryFeedDb(card.type).toList()

        // Every queried row already has card.type, so this branch runs whenever storage holds any
        // row of that type.
        if (alreadyDisplayed.any { it.type == card.type }) {
            val cardAlreadyDisplayed = alreadyDisplayed
                .any { configAsMap(it) == configAsMap(card) && card.getParsedConfig() !is DbIgnored}
            if (cardAlreadyDisplayed) return

            // The type-wide removal is posted to the main looper first and the enqueue second, so
            // the new card is queued only after the old ones are gone.
            removeCardsForType(card.type)
            scheduleFeedAction { pendingCards.add(card) }
            return
        }
        // Storage holds no card of this type yet, so the card goes straight to the pending queue.
        pendingCards.add(card)
    }

    //region Action
    /**
     * Removes the given card
     */
    override fun removeCard(card: DbCard<*>, onlyUpdateState: Boolean) {
        // The card is looked up by id, not by equality.
        val position = findPositionForCard(card)
        if (position >= 0) {
            val cardToRemove = feedCards.get(position)
            feedCards.removeAt(position)

            // With onlyUpdateState the row is kept but flagged deleted, so queryDeletedCards still
            // finds it. Otherwise the row is erased.
            cardToRemove.setDeleted(true)
            if (onlyUpdateState) {
                mCardRepo.update(cardToRemove)
            } else {
                mCardRepo.deleteById(cardToRemove.idAsInt)
            }
        }
        // A second pass by equality under the lock catches a card that is in the list but was not
        // matched by id.
        synchronized(feedCards) {
            if (feedCards.contains(card)) {
                feedCards.remove(card)
            }
        }
    }

    override suspend fun removeCardAndNotify(card: DbCard<*>) {
        removeCard(card)
        // Listeners receive the whole current feed, not only the card that was removed.
        notifyListeners(feedCards)
    }

    /**
     *  Removes multiple cards that are of given [CardModelType] and matches filter
     */
    @JvmOverloads
    suspend inline fun <reified CardModelType: Any> removeCard(
        forceChanges: Boolean = true,
        crossinline match: (CardModelType) -> Boolean
    ) {
        withContext(Dispatchers.IO) {
            // The loop runs over a copy, so removing cards from the live list does not upset the
            // iteration.
            getCards().toList().forEach { card ->
                if (!isActive) return@withContext
                val parsedConfig = card.parsedConfig ?: return@forEach
                if (
                    parsedConfig is CardModelType &&
                    match(parsedConfig)
                ) {
                    // With forceChanges every match triggers its own notification, so three
                    // matching cards mean three listener rounds.
                    if (forceChanges) {
                        removeCardAndNotify(card)
                    } else {
                        removeCard(card)
                    }
                }
            }
        }
    }

    private fun configAsMap(card: DbCard<*>): Map<String, Any?>? {
        // When the config does not parse to a map the result is null, and two null results compare
        // equal to each other.
        return (gson.fromJson(card.config, Map::class.java) as? MutableMap<String, Any?>)
            ?.also {
                // A key is nulled only if present: {"a":1} and {"a":1,"createdAt":null} still
                // differ, because their key sets differ.
                if (it.containsKey("creationDate")) {
                    it["creationDate"] = null
                }
                if (it.containsKey("updatedTime")) {
                    it["updatedTime"] = null
                }
                if (it.containsKey("dishes")) {
                    it["dishes"] = null
                }
                if (it.containsKey("mediaUrl")) {
                    it["mediaUrl"] = null
                }
                if (it.containsKey("createdDate")) {
                    it["createdDate"] = null
                }
                if (it.containsKey("publishDate")) {
                    it["publishDate"] = null
                }
                if (it.containsKey("createdAt")) {
                    it["createdAt"] = null
                }
            }
    }
    //endregion

    //region Utils: Reads without removing
    /**
     * Loads all non-deleted cards from database
     */
    private fun getFeedFromDb(): QueryResult<DbCard<*>> {
        // The deleted flag is compared as the strings "0" and "1".
        val equalsFilter = EqualsFilter("deleted", "0")
        return mCardRepo.query(
            mCardRepo.startQuery()
                .setWhereFilter(equalsFilter)
                .setOrderBy(OrderBy.create("creationDate", Order.DESC))
        )
    }

    /**
     * Loads all deleted cards of given [type] from database
     */
    private fun queryDeletedCards(type: String): QueryResult<DbCard<*>> {
        val equalsDeletedFilter = EqualsFilter("deleted", "1")
        val equalsTypeFilter = EqualsFilter("type", type)
        return queryFeedDb(AndFilter(equalsDeletedFilter, equalsTypeFilter))
    }

    private fun queryFeedDb(type: String): QueryResult<DbCard<*>> {
        return queryFeedDb(EqualsFilter("type", type))
    }

    /**
     * Unless the filter says otherwise, deleted and non-deleted rows are both returned.
     */
    private fun queryFeedDb(whereFilter: IFilter): QueryResult<DbCard<*>> {
        return mCardRepo.query(
            mCardRepo.startQuery()
                .setWhereFilter(whereFilter)
                .setOrderBy(OrderBy.create("creationDate", Order.DESC))
        )
    }
    //endregion

    //<editor-fold desc="Actions: Deletions">
    /**
     * Removes all cards from the feed and the database.
     */
    override fun removeAllCards() {
        // This runs later on the main thread, so feedCards still holds its cards when
        // removeAllCards returns. deleteAll also erases soft-deleted rows.
        scheduleFeedAction {
            feedCards.clear()
            mCardRepo.deleteAll()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Actions: Manipulation">
    /**
     * Adds a new card.
     */
    override fun addCard(card: DbCard<*>) {
        pendingCards.add(card)
    }

    override suspend fun addCardAsync(card: DbCard<*>) = withContext(Dispatchers.IO) {
        pendingCards.add(card)
    }

    override fun removeCardsForType(viewType: String) {
        ServiceProvider.get(LoggingService::class.java).log(this,"Removing cards with type: $viewType from feed")
        val removedIndices = arrayListOf<Int>()
        // Indices are gathered inside the posted action, so they reflect the list as it stands
        // when the action runs.
        scheduleFeedAction {
            for (i in 0 until getCards().size) {
                try {
                    // The size is checked again before each access, and any exception is logged so
                    // one bad entry does not stop the loop.
                    if (i < getCards().size && getCards()[i].type == viewType) {
                        removedIndices.add(i)
                    }
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(this@NativeFeedService,e)
                }
            }
            // now update db
            val equalsFilter = EqualsFilter("type", viewType)
            // An UPDATE setting deleted to "1" soft-deletes every stored row of this type,
            // including rows not in memory.
            val queryBuilder = mCardRepo.startQuery()
            // query type update
            queryBuilder.setQueryType(QueryBuilder.QueryType.UPDATE)
            // pass values to update
            queryBuilder.setUpdateValues(UpdateValue("deleted", "1"))
            // add filter
            queryBuilder.setWhereFilter(equalsFilter)
            val result = mCardRepo.query(queryBuilder)
            result.destroy()
            // now update cards array list, highest index first so earlier removals don't shift later ones
            removedIndices.reversed().forEach {
                // The list may have shrunk since the indices were taken, so indices past its end
                // are skipped.
                if (it < feedCards.size) {
                    try {
                        feedCards.removeAt(it)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(this@NativeFeedService,e)
                    }
                }
            }
            ServiceProvider.get(LoggingService::class.java).log(this@NativeFeedService,"removed cards count = ${removedIndices.size}")
        }
    }

    @Deprecated(
        "Deprecated way of managing cards. Card is not gonna be added at runtime dynamically",
        ReplaceWith("addCard(card)")
    )
    /**
     * Returns the index of the first card with the same id, or -1.
     */
    private fun findPositionForCard(card: DbCard<*>): Int {
        synchronized(feedCards) {
            for (i in 0 until feedCards.size) {
                if (feedCards[i].id == card.id) {
                    return i
                }
            }
        }
        return -1
    }

    @Deprecated(
        "Deprecated way of managing cards. Card is not gonna be added at runtime dynamically",
        ReplaceWith("addCard(card)")
    )
    /**
     * Returns the index of the first card whose runtime class equals cardType exactly, or -1.
     */
    private fun findFirstPositionForCardType(cardType: Class<out DbCard<*>>): Int {
        synchronized(feedCards) {
            for (i in 0 until feedCards.size) {
                if (feedCards[i]::class.java == cardType) {
                    return i
                }
            }
        }
        return -1
    }
    //</editor-fold>

    //<editor-fold desc="Action queue">
    /**
     * Adds an action to feed queue and executes it
     */
    private fun scheduleFeedAction(action: () -> Unit) {
        actionQueue.add(action)
        executeFeedActionQueue()
    }

    /**
     * Executes action from FIFO queue on main thread
     */
    private fun executeFeedActionQueue() {
        // The queue is emptied at once, but each action is only posted, so it runs later on the
        // main thread in posting order.
        while (actionQueue.isNotEmpty()) {
            actionQueue.poll()?.let {
                mainThreadHandler.post {
                    it()
                }
            }
        }
    }
    //</editor-fold>

    @Synchronized
    override suspend fun applyChanges() = applyMutex.withLock { withContext(Dispatchers.IO) {
        // Duplicates are dropped here first: pending configs A, B and A' (A' differing only in
        // createdAt) leave [A, B].
        val unsortedCards = pendingCards.toList().onlyUnique().toMutableList()
        pendingCards.clear()
        // Only the in-memory list is emptied: stored and soft-deleted cards stay for the merge.
        feedCards.clear()
        val newCardStack = synchroniseWithStorage(unsortedCards)
        // When the merge yields nothing, no listener is told and the feed stays empty.
        if (newCardStack.isEmpty() || newCardStack == feedCards) return@withContext
        applyNewCardStack(newCardStack)
    } }

    /**
     * Each card is compared with every card already kept, so the cost grows with the square of the
     * list size.
     */
    private fun List<DbCard<*>>.onlyUnique(): List<DbCard<*>> {
        val uniqueCards = mutableListOf<DbCard<*>>()
        forEach { card ->
            val alreadyHaveCard = uniqueCards.any {
                configAsMap(it) == configAsMap(card)
            }
            if (!alreadyHaveCard) uniqueCards += card
        }
        return uniqueCards
    }

    /**
     * A new card that matches a stored card by config or by id replaces it: the stored row is
     * deleted and the whole pass restarts with the shorter storage. For new [X] and stored [X']
     * with the same config, pass 0 deletes X', and pass 1 finds nothing and returns [X]. From
     * attempt 5 onward a match no longer causes a restart.
     */
    private suspend fun synchroniseWithStorage(
        newCardStack: MutableList<DbCard<*>>,
        attempt: Int = 0
    ): List<DbCard<*>> {
        val compoundFeed = mutableListOf<DbCard<*>>()

        val dbFeed = loadCardsFromDb()
        for (newCard in newCardStack) {
            val found = dbFeed.find {
                configAsMap(it) == configAsMap(newCard) || it.id == newCard.id
            }

            if (found != null) {
                dbFeed.remove(found)
                mCardRepo.deleteById(found.idAsInt)
                if (attempt != 5) {
                    return synchroniseWithStorage(newCardStack, attempt + 1).toMutableList()
                }
            }
            // A new card found among the soft-deleted rows of its type is dropped, so a card the
            // user deleted does not come back.
            val deletedCards = queryDeletedCards(newCard.type).toList()
            if (deletedCards.contains(newCard)) continue
            compoundFeed += newCard
        }

        // Stored cards that no new card matched come after the new ones.
        compoundFeed += dbFeed

        return compoundFeed
    }

    private suspend fun <CardType: DbCard<*>> applyNewCardStack(unsortedCards: List<CardType>) = withContext(Dispatchers.IO) {
        // Priority cards come first, each group newest first: priority p(5) with normal a(9) and
        // b(3) gives [p, a, b].
        val priorityCards = unsortedCards.filter { it.isPriority }.sortCardsByDate()
        val nonPriority = unsortedCards.filterNot { it.isPriority }.sortCardsByDate()
        val newCardStack = priorityCards + nonPriority

        newCardStack.forEach { card ->
            if (!isActive) return@withContext

            // Cards with a DbIgnored config are not written to storage, yet they still join
            // feedCards below.
            if (card.parsedConfig is DbIgnored) return@forEach

            // The check is against feedCards, which applyChanges emptied just before calling this.
            val cardIsUnique = feedCards.none {
                configAsMap(it) == configAsMap(card)
            }
            if (!cardIsUnique) return@forEach

            mCardRepo.addOrUpdate(card)
        }
        // All cards are appended, including those that were not written to storage.
        feedCards.addAll(newCardStack)

        notifyListeners(newCardStack)
    }

    private suspend fun <CardType: DbCard<*>> notifyListeners(
        newCardStack: List<CardType>
    ) {
        // Listeners run one after another on the main dispatcher, and cancellation skips the ones
        // still waiting.
        notifyNewCardStack.forEach {
            withContext(Dispatchers.Main) {
                if (!isActive) return@withContext
                it(newCardStack)
            }
        }
    }

    private fun <CardType: DbCard<*>> List<CardType>.sortCardsByDate(): List<CardType> {
        // Sorting oldest first and then reversing gives newest first, and cards with equal dates
        // end up in reverse input order.
        return sortedBy { it.creationDate }.reversed()
    }

    data class FeedUpdatedAction(val type: Int, val position: Int, val count: Int) {
        companion object {
            const val TYPE_DELETED = 1
            const val TYPE_ADDED = 2
            const val TYPE_UPDATED = 3
            const val TYPE_MOVED = 4
        }

        /**
         * Prints the fields under m-prefixed names, for example FeedUpdatedAction{mType=1,
         * mPosition=0, mCount=2}.
         */
        override fun toString(): String {
            return "FeedUpdatedAction{" +
                    "mType=" + type + ", " +
                    "mPosition=" + position + ", " +
                    "mCount=" + count +
                    "}"
        }
    }
}
