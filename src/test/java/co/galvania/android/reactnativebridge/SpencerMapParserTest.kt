/*
 * Checks that a Kotlin map becomes a React Native writable map and comes back equal, and that it
 * can also become a JSON object and an Android Bundle. A second test checks that a map holding a
 * value JS cannot read gives no writable map at all.
 */
package co.galvania.android.reactnativebridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SpencerMapParserTest {

    @Test
    fun userMapCrossesTheBridgeAndComesBackAsJsonAndBundle() {
        // the shape SpencerConstants.getUser sends: JSON read back by Gson, so numbers are doubles
        val user = mapOf(
            "firstname" to "Alex",
            "active" to true,
            "roles" to listOf("manager", "admin"),
            "defaultsite" to mapOf("id" to 4.0, "name" to "HQ"),
            "archived_at" to null
        )

        val writable = SpencerMapParser.mapToWritableMap(user)!!
        // The map read back equals the input, including the nested map, the list, the boolean and
        // the null entry.
        assertEquals(user, SpencerMapParser.nativeMapToMap(writable))
        // The id went in as the double 4.0, as Gson reads JSON numbers, and getInt still reads it
        // as 4.
        assertEquals(4, writable.getMap("defaultsite").getInt("id"))

        val json = SpencerMapParser.toJson(writable)
        assertEquals("HQ", json.getJSONObject("defaultsite").getString("name"))
        assertEquals("admin", json.getJSONArray("roles").getString(1))

        val bundle = SpencerMapParser.toBundle(mapOf("moduleConfig" to mapOf("pageKey" to "today"), "ids" to listOf(1.0, 2.0)))!!
        assertEquals("today", bundle.getBundle("moduleConfig")!!.getString("pageKey"))
        // The nested map becomes a nested Bundle, while the list is stored as a serializable
        // ArrayList of doubles.
        assertEquals(arrayListOf(1.0, 2.0), bundle.getSerializable("ids"))
    }

    @Test
    fun mapWithAValueJsCannotReadGivesNoWritableMap() {
        // A Date is not a bridge type, so the whole conversion returns null.
        assertNull(SpencerMapParser.mapToWritableMap(mapOf("sentAt" to Date())))
    }
}
