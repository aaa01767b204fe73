/*
 * Inflates the summary flags layout under the app theme and binds it twice. The first bind checks
 * that each priority row shows its count only when that priority has tasks. The second bind checks
 * that a row hidden earlier comes back once its priority has tasks.
 */
package co.galvania.android.myday

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import co.galvania.android.myday.cards.summary.SummaryFlagsModel
import co.galvania.android.myday.cards.summary.SummaryFlagsView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SummaryFlagsViewTest {
    /**
     * Inflating through this themed wrapper gives the layout the app theme's attributes. The bare
     * Robolectric application would not supply them.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), co.selrania.android.spencer.core.R.style.AppTheme)

    @Test
    fun aPriorityWithoutTasksIsHiddenAndTheOthersShowTheirCount() {
        val view = LayoutInflater.from(context).inflate(R.layout.tasks_flags, null) as SummaryFlagsView

        // Here medium is 0, so the second row must be GONE, not INVISIBLE, and take no space. The
        // other two rows show 2 and 5.
        view.bind(SummaryFlagsModel(high = 2, medium = 0, normal = 5), 0)

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tasks_flags_prio_1_container).visibility)
        assertEquals("2", view.findViewById<TextView>(R.id.tasks_flags_prio_1_count).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tasks_flags_prio_2_container).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tasks_flags_prio_3_container).visibility)
        assertEquals("5", view.findViewById<TextView>(R.id.tasks_flags_prio_3_count).text.toString())

        // A rebound view shows a row again once its priority has tasks.
        view.bind(SummaryFlagsModel(high = 0, medium = 1, normal = 5), 0)

        // Row 1 hides and row 2 shows after the rebind. This proves bind sets every row's
        // visibility each time instead of only ever hiding rows.
        assertEquals(View.GONE, view.findViewById<View>(R.id.tasks_flags_prio_1_container).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tasks_flags_prio_2_container).visibility)
    }
}
