/*
 * Supplies one CalendarWeekFragment per week model and keeps existing fragments in step with the
 * weeks list.
 */
package co.galvania.android.core.components.calendar.week

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import co.galvania.android.core.components.calendar.day.CalendarDay

class CalendarWeekPagerAdapter(fm: FragmentManager, var weeks: List<CalendarWeekModel>, var externalDaySelectionListener: ((CalendarDay) -> Unit)?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val fragment = CalendarWeekFragment.FragmentFactory.create(weeks[position], position)
        // Every new fragment gets the pager's listener, which reselects before calling back.
        fragment.daySelectionListener = externalDaySelectionListener

        return fragment
    }

    override fun getCount() = weeks.size

    override fun getItemPosition(fragment: Any): Int {
        if (fragment is CalendarWeekFragment) {
            val position = fragment.getPosition()
            // Fragments whose stored position fell outside the weeks return POSITION_NONE so the
            // pager drops them; others refresh in place.
            if (position !in weeks.indices) return POSITION_NONE
            fragment.updateData(weeks[position])
            return position
        }

        return POSITION_NONE
    }
}
