/*
 * Pages through one TeamDetailFragment per calendar day from startDate to endDate, both days
 * included. updateDates rebuilds the day list and notifies the pager, which then calls
 * getItemPosition. That method keeps a fragment only while its date still sits at the position it
 * was created for.
 */
package co.galvania.android.team.overview.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import co.galvania.android.team.overview.views.TeamDetailFragment

import org.joda.time.DateTime

class TeamOverviewSlideAdapter(fm: FragmentManager, var startDate: DateTime, var endDate: DateTime): FragmentStatePagerAdapter(fm) {

    private var dates: List<DateTime>

    init {
        // The range is inclusive, so a three-day gap gives four dates, and an endDate before
        // startDate gives an empty range and zero pages.
        dates = (0..org.joda.time.Days.daysBetween(startDate, endDate).days).map { startDate.plusDays(it) }
    }

    fun updateDates(startDate: DateTime, endDate: DateTime) {
        this.startDate = startDate
        this.endDate = endDate
        dates = (0..org.joda.time.Days.daysBetween(startDate, endDate).days).map { startDate.plusDays(it) }
        notifyDataSetChanged()
    }

    override fun getItemPosition(fragment: Any): Int {
        if (fragment is TeamDetailFragment) {
            // indexOf gives -1 for a date no longer in the list, which never matches a stored
            // position, so that page is recreated.
            if (dates.indexOf(fragment.date) == fragment.position) {
                return POSITION_UNCHANGED
            } else {
                return POSITION_NONE
            }
        } else {
            // Any other fragment type is always dropped and rebuilt.
            return POSITION_NONE
        }
    }

    override fun getItem(position: Int): Fragment {
        return TeamDetailFragment.create(dates[position], position)
    }

    override fun getCount(): Int {
        return dates.size
    }
}
