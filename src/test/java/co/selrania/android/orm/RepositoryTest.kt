/*
 * Runs the ORM's BaseRepository against the app's default database under Robolectric. The first
 * test stores search history items and checks filtered, newest-first queries. It then checks that
 * addOrUpdate on a read-back item changes its row, that single() gives null on no match, and that
 * deleteAll empties the table. The second test creates cardsByTheBackend by hand with only three
 * columns before asking for the repository. It expects the new cards to be stored beside the old
 * row, soft deletes by an UPDATE query and by update, and a hard delete by id.
 */
package co.selrania.android.orm

import co.galvania.android.core.search.history.SearchHistoryItem
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.QueryBuilder
import co.selrania.android.orm.query.UpdateValue
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.ContainsFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import com.obravia.android.spencer.core.data.DatabaseManager
import com.obravia.android.spencer.core.data.card.SpencerCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The entity name matches the table the second test creates by hand, so getRepository meets an
 * existing table rather than an empty name.
 */
@Entity(name = "cardsByTheBackend")
class FeedCard : SpencerCard {
    constructor() : super()
    /**
     * creationDate is set after the super call; the feed helper below orders by it, so these
     * values decide the expected order.
     */
    constructor(type: String, config: String, creationDate: Long) : super(type, config, true) {
        this.creationDate = creationDate
    }
}

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * A field initializer, so each test method gets the database through a fresh test instance.
     */
    private val db = DatabaseManager(RuntimeEnvironment.getApplication()).defaultDB

    @Test
    fun searchHistoryIsFilteredOrderedAndUpdatedInPlace() {
        @Suppress("UNCHECKED_CAST")
        val repo = db.getRepository(SearchHistoryItem::class.java) as BaseRepository<SearchHistoryItem>
        // Timestamps 100, 300, 200 differ from insertion order, so a passing order proves the DESC
        // sort and not the insert sequence.
        repo.add(SearchHistoryItem("holiday", "module_absences", 100))
        repo.add(SearchHistoryItem("holiday plan", "module_news", 300))
        repo.add(SearchHistoryItem("o'clock", "module_absences", 200))

        // Combines a substring match on the search term with an exact originator match, newest
        // first; an empty term matches every row of that originator.
        fun search(term: String, originator: String) = repo.query(repo.startQuery()
                .setWhereFilter(AndFilter(ContainsFilter(SearchHistoryItem.COLUMN_SEARCHTERM, term),
                        EqualsFilter(SearchHistoryItem.COLUMN_ORIGINATOR, originator)))
                .setOrderBy(OrderBy.create(SearchHistoryItem.COLUMN_TIMESTAMP, Order.DESC))).toList()

        // Uppercase "O" matches both "o'clock" and "holiday", so the contains filter is expected
        // to ignore case; the quote in "o'clock" must also survive storing and querying. "holiday
        // plan" drops out on its originator, and 200 sorts before 100.
        assertEquals(listOf("o'clock", "holiday"), search("O", "module_absences").map { it.searchterm })
        // With no originator filter both "holi" items match: 300 before 100.
        assertEquals(listOf("holiday plan", "holiday"),
                repo.query(repo.startQuery().setWhereFilter(ContainsFilter(SearchHistoryItem.COLUMN_SEARCHTERM, "holi"))
                        .setOrderBy(OrderBy.create(SearchHistoryItem.COLUMN_TIMESTAMP, Order.DESC))).toList().map { it.searchterm })

        // a stored item gets its generated id, so addOrUpdate changes its row instead of adding one
        val item = repo.query(repo.startQuery().setWhereFilter(EqualsFilter(SearchHistoryItem.COLUMN_SEARCHTERM, "holiday"))).single()!!
        assertTrue(item.getId() != "0")
        item.timestamp = 500
        repo.addOrUpdate(item)
        // 500 now beats 200, so "holiday" moves to the front, and the list stays two items long
        // because the row was changed, not duplicated.
        assertEquals(listOf("holiday" to 500L, "o'clock" to 200L), search("", "module_absences").map { it.searchterm to it.timestamp })
        // No row has the term "none", and single() is expected to give null rather than throw.
        assertNull(repo.query(repo.startQuery().setWhereFilter(EqualsFilter(SearchHistoryItem.COLUMN_SEARCHTERM, "none"))).single())

        repo.deleteAll()
        assertEquals(0, search("", "module_absences").size)
    }

    @Test
    fun feedCardsAreAddedToAnOlderTableSoftDeletedAndDeletedById() {
        // a table from an older version lacks columns: they are added, old rows stay
        db.database.execSQL("CREATE TABLE cardsByTheBackend (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, config TEXT)")
        // This row has no creationDate or deleted value, yet the feed("0") check below expects it
        // to count as not deleted and to sort after every card with a creationDate.
        db.database.execSQL("INSERT INTO cardsByTheBackend (type, config) VALUES ('news', '{}')")
        @Suppress("UNCHECKED_CAST")
        val repo = db.getRepository(FeedCard::class.java) as BaseRepository<FeedCard>
        repo.add(FeedCard("weather", "{\"t\":1}", 2000))
        repo.add(FeedCard("team", "{\"t\":2}", 3000))
        val shift = FeedCard("shift", "{\"t\":3}", 1000).also { repo.add(it) }
        // The hand-inserted row took id 1 under AUTOINCREMENT, so the third stored card must get
        // an id above it.
        assertTrue(shift.idAsInt > 1)

        // deleted is compared as the string "0" or "1".
        fun feed(deleted: String) = repo.query(repo.startQuery().setWhereFilter(EqualsFilter("deleted", deleted))
                .setOrderBy(OrderBy.create("creationDate", Order.DESC))).toList()
        // creationDate 3000, 2000, 1000, then the old row with none.
        assertEquals(listOf("team", "weather", "shift", "news"), feed("0").map { it.type })

        // soft delete of a type through an UPDATE query, and of one card through update
        repo.query(repo.startQuery().setQueryType(QueryBuilder.QueryType.UPDATE)
                .setUpdateValues(UpdateValue("deleted", "1")).setWhereFilter(EqualsFilter("type", "team"))).destroy()
        shift.setDeleted(true)
        repo.update(shift)
        assertEquals(listOf("weather", "news"), feed("0").map { it.type })
        val deletedTeam = repo.query(repo.startQuery().setWhereFilter(AndFilter(EqualsFilter("deleted", "1"), EqualsFilter("type", "team")))).toList()
        // The UPDATE changed only the flag: the config still reads back, and isDeleted maps "1" to
        // true.
        assertEquals(listOf("{\"t\":2}" to true), deletedTeam.map { it.config to it.isDeleted })

        repo.deleteById(shift.idAsInt)
        // Only the soft-deleted "team" card remains among deleted rows once shift's row is gone.
        assertEquals(listOf("team"), feed("1").map { it.type })
    }
}
