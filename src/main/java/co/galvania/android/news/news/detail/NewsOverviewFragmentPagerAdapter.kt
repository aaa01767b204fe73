/*
 * Supplies one swipeable page per news topic, creating each page's fragment from the topic's id
 * and localized name and using that same name as the page title. The state-saving base adapter may
 * drop off-screen fragments and ask again, so getItem builds a new fragment on each call.
 */
package co.galvania.android.news.news.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.news.model.NewsTopic

import com.obravia.android.spencer.news.R

class NewsOverviewFragmentPagerAdapter(private val context: Context,
                                       private val topics: List<NewsTopic>,
                                       fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Position must lie within topics; pages opened here are marked with the overview entry
        // point.
        return NewsOverviewTopicFragment.create(topics[position].id, topics[position].getName(context), GenericAnalyticsEntryPoint.OVERVIEW)
    }

    override fun getCount(): Int {
        return topics.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return topics[position].getName(context)
    }

    fun getTabView(position: Int): View {

        // Inflated with no parent, and position is not used, so each call returns a new, identical
        // tab view.
        return LayoutInflater.from(context).inflate(R.layout.customtab, null)
    }
}
