/*
 * Feeds a view pager with one ChartPersonFragment per user URL, keyed by list position. setNodes
 * replaces the list and calls notifyDataSetChanged. The pager then asks getItemPosition about each
 * live fragment, which either keeps it in place with the URL now at its position, or drops it.
 */
package co.galvania.android.orgchart.chart.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import co.galvania.android.orgchart.chart.fragment.ChartPersonFragment
import co.galvania.android.orgchart.chart.model.UserUrl

class ChartPersonPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    companion object {
        const val LOADING = "loading_person_viewpager"
    }

    private var mNodes: List<UserUrl>? = null

    override fun getItem(position: Int): Fragment {
        // mNodes!! throws while no list has been set, but getCount reports 0 in that state.
        val nodeUrlToShow = mNodes!![position].url
        return ChartPersonFragment.getInstance(nodeUrlToShow, position)
    }

    override fun getCount(): Int {
        return mNodes?.size ?: 0
    }

    override fun getItemPosition(fragment: Any): Int {
        if (fragment is ChartPersonFragment) {
            val position = fragment.position
            // Example: with a new list of 3 items, a fragment at position 3 fails 3 > 2 and is
            // removed. One at position 1 is reused and given the new URL instead of being
            // recreated.
            if (position > count - 1) {
                return POSITION_NONE
            } else {
                val nodeUrlToUpdate = mNodes?.get(position)?.url!!
                fragment.updateUserData(nodeUrlToUpdate)
                return position
            }
        }
        return POSITION_NONE
    }

    fun setNodes(nodes: List<UserUrl>) {
        mNodes = nodes
        this.notifyDataSetChanged()
    }

}
