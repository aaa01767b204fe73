package co.galvania.android.team

import co.galvania.android.core.module.modulessupport.planning.ApiDayResponse
import co.galvania.android.core.module.modulessupport.planning.PlanningDayModel
import com.obravia.android.spencer.core.utils.GsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A team member's day as the following calendar sends it (general schedule plus absences) and the
 * day model the team card and overview read their rows and labels from.
 */
class TeamDayModelTest {

    private fun day(json: String): PlanningDayModel =
        GsonParser.singleton.parseFromJsonString(json, ApiDayResponse::class.java)!!.toDayModel()

    @Test
    fun dayKeepsTheScheduleNextToEachAbsence() {
        val model = day(
            """{"date": "2024-05-06", "general": {"working_day": true, "public_holiday": false, "on_call": true},
               "absences": [{"period": {"type": "PM"}, "availability": "absent", "on_call": false},
                            {"period": {"type": "partial", "start_time": "09:00", "end_time": "11:30"},
                             "availability": "work_from_home", "on_call": true}]}"""
        )
        assertTrue(model.general!!.isWorkingDay)
        assertTrue(model.general!!.onCall)
        assertEquals(listOf(true, false), model.absences.map { it.isAbsent() })
        assertEquals(listOf(false, true), model.absences.map { it.isWorkFromHome() })
        assertEquals(listOf(1, 2), model.absences.map { it.period.typeSortOrder })
        assertEquals("11:30", model.absences[1].period.endTime)
        assertNull(model.shift)
    }

    @Test
    fun dayWithoutAbsencesIsNotAnAbsence() {
        val model = day("""{"date": "2024-05-06", "general": {"working_day": false, "public_holiday": true, "on_call": false}}""")
        // the overview puts members with absences first: a day the server sends without them must
        // read as an empty list, not null
        assertTrue(model.absences.isEmpty())
        assertTrue(model.general!!.isPublicHoliday)
        assertFalse(model.general!!.isWorkingDay)
    }
}
