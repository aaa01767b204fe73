/*
 * Shows a tabbed news overview whose content follows the view model's state: a loading view, an
 * error view with retry, or a pager of topic tabs that starts with a "my feed" entry. onCreate
 * sets the layout, subscribes to the state, registers the click, tab and scroll listeners, then
 * asks the view model to refresh. Each load stores the topic list so tab positions can be mapped
 * back to topics for analytics. An optional topic id from the launch intent selects a tab after
 * every load. Tab styling is switched by the tab listener and animateSelection.
 */
package co.galvania.android.news.news.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.selrania.android.application.util.getSupportColor
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.news.bookmarks.BookmarksActivity
import co.galvania.android.news.model.NewsTopic
import co.galvania.android.news.news.detail.NewsOverviewFragmentPagerAdapter
import co.galvania.android.news.search.NewsSearchProvider
import com.obravia.android.spencer.news.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.news_overview_activity.*
import org.koin.android.ext.android.inject

class NewsOverviewActivity : CoreActivity() {

    private val newsSearchProvider: NewsSearchProvider by inject()
    private val spencerNewsAnalytics: SpencerNewsAnalytics by inject()

    private val viewModel: NewsOverviewViewModel by lazy {
        ViewModelProviders.of(this).get(NewsOverviewViewModel::class.java)
    }

    /**
     * Read from the string extra written by createWithPreSelectedTopic and parsed once on first
     * use; it is null when the extra is absent.
     */
    private val topicId: Int? by lazy {
        intent.getStringExtra("KEY_TOPIC_ID")?.toInt() ?: null
    }

    /**
     * Holds the last loaded topics with "my feed" at index 0, so a tab position is also an index
     * here; it stays empty until the first Loaded state.
     */
    private var newsTopics: List<NewsTopic> = emptyList()

    override fun getScreenName(): String = SCREEN_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_overview_activity)
        initViewState()
        loadListeners()
        viewModel.refreshStates()
    }

    private fun initViewState() {
        viewModel.newsOverviewState.observe(this, Observer {
            when (it) {
                is NewsOverviewLoading -> loadingAnimation(true)
                is NewsOverviewLoaded -> {
                    loadingAnimation(false)
                    // The "my feed" entry goes first, in a new list so a redelivered state gets only one
                    val newsTopics = listOf(NewsTopic.myFeed()) + (it.value as List<NewsTopic>)
                    this.newsTopics = newsTopics
                    setupTabs(newsTopics)

                    topicId?.let {
                        // For topics [myFeed, 5, 9] and topicId 9 the index is 2; with no match
                        // indexOfFirst gives -1, getTabAt returns null and no tab is selected.
                        val tabIndex = newsTopics.indexOfFirst { topic -> topic.id == it }
                        tab_layout.getTabAt(tabIndex)?.select()
                    }
                }
                is NewsOverviewError -> {
                    loadingAnimation(false)
                    onError(it.value, it.retry)
                }
            }
        })
    }

    private fun onError(throwable: Throwable, retry: () -> Unit) {
        ServiceProvider.get(LoggingService::class.java).log(this, throwable)

        // The retry callback comes from the error state, so tapping the error view reruns the
        // failed load.
        showError(error_view, throwable, View.OnClickListener { retry() })
    }

    private fun loadingAnimation(show: Boolean) {
        if (show) {
            loading_view.visibility = View.VISIBLE
            loading_view.startAnimation()
        } else {
            loading_view.stopAnimation()
            loading_view.visibility = View.GONE
        }
    }

    private fun setupTabs(topics: List<NewsTopic>) {
        // A new adapter is built on every load, and setupWithViewPager rebuilds the tabs from its
        // pages, so the custom tab views must be set again below.
        val adapter = NewsOverviewFragmentPagerAdapter(this, topics, supportFragmentManager)
        fragment_pager.adapter = adapter
        tab_layout.setupWithViewPager(fragment_pager)

        for (index in 0 until tab_layout.tabCount) {
            val tab = tab_layout.getTabAt(index)
            tab?.let {
                tab.customView = adapter.getTabView(index)
                // The tab selected while setupWithViewPager ran had no custom view yet, so the
                // listener's animateSelection found nothing to style; this applies that styling
                // now.
                if (tab.isSelected) {
                    animateSelection(tab.position)
                }
            }
        }
    }

    private fun loadListeners() {
        btn_bookmarks.onClick {
            startActivity(Intent(this, BookmarksActivity::class.java))
        }

        btn_search.onClick {
            // Opens search with an empty query.
            startActivity(newsSearchProvider.createSearchDetailIntent(this, ""))
        }

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabView = tab?.customView
                if (tabView != null) {
                    tabView.findViewById<View>(R.id.tab_indicator).visibility = View.INVISIBLE
                    val tabText = tabView.findViewById<View>(android.R.id.text1) as NoveTextView
                    tabText.setTextColor(getSupportColor(this@NewsOverviewActivity, R.color.tab_normal_text))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // DO NOTHING
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Selection events can arrive before newsTopics is filled, so only positions
                    // that have a topic are tracked.
                    if (newsTopics.size > it.position) {
                        trackTopicChange(newsTopics[it.position].id, newsTopics[it.position].getName(this@NewsOverviewActivity))
                    }

                    animateSelection(it.position)
                }

            }
        })

        // Resize the pager along with the app bar offset so it fills the remaining space
        fragment_pager.afterLayout {
            // Taken once after the first layout and used as the fixed base for every later offset
            // change.
            val startHeight: Int = fragment_pager.measuredHeight

            app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                (fragment_pager.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // verticalOffset runs from 0 down to minus the scroll range, so with
                    // startHeight 1500 and an app bar of 400 the pager is 1100 when expanded and
                    // 1400 at offset -300.
                    height = startHeight - (appBarLayout.measuredHeight + verticalOffset)
                }
                fragment_pager.requestLayout()
            })
        }
    }

    /**
     * Does the opposite of onTabUnselected: fades the tab's indicator in over 300 ms and switches
     * its text to the focus colour. It does nothing for tabs without a custom view.
     */
    fun animateSelection(position: Int) {
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 300

        val tabView = tab_layout.getTabAt(position)?.customView
        if (tabView != null) {
            tabView.findViewById<View>(R.id.tab_indicator).apply {
                startAnimation(animation)
                visibility = View.VISIBLE
            }

            val tabText = tabView.findViewById<View>(android.R.id.text1) as NoveTextView
            tabText.setTextColor(getSupportColor(this, R.color.tab_focus_text))
        }
    }

    /**
     * A null id is reported as topic "0" named "myfeed"; any other id is sent as its string form
     * with the topic's name.
     */
    private fun trackTopicChange(topicId: Int?, topicName: String) {
        if (topicId == null) {
            spencerNewsAnalytics.trackOverviewTopic("0", "myfeed")
        } else {
            spencerNewsAnalytics.trackOverviewTopic(topicId.toString(), topicName)
        }
    }

    companion object {

        private const val SCREEN_NAME = "screen_module_news_overview"

        @JvmStatic
        fun create(context: Context): Intent {
            return Intent(context, NewsOverviewActivity::class.java)
        }

        @JvmStatic
        fun createWithPreSelectedTopic(context: Context, topicId: String, topicName: String?): Intent {
            return Intent(context, NewsOverviewActivity::class.java).apply {
                putExtra("KEY_TOPIC_ID", topicId)
                putExtra("KEY_TOPIC_NAME", topicName)
            }
        }
    }
}
