/*
 * Shows a team overview as a pager of day pages, with a week strip and a calendar menu shown only
 * when the module config allows date changes. A date passed as JSON in the launching intent, or
 * else the current time, becomes the selected date; startDate and endDate are then derived from
 * it, and each page index counts days from startDate. Week strip taps move the pager, and page
 * changes move the week strip highlight, both through that same day offset. initDates must run
 * before the toolbar, week view and pager are set up, because they read the lateinit date fields.
 */
package co.galvania.android.team.overview.views

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.utils.DateTimeUtils
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.core.utils.withLastDayOfWeek
import co.galvania.android.team.R
import co.galvania.android.team.TeamModule
import co.galvania.android.team.overview.adapter.TeamOverviewSlideAdapter
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.android.synthetic.main.team_overview_activity.*
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Weeks
import org.koin.android.ext.android.inject

class TeamOverviewActivity : CoreActivity() {

    private val moduleManager by inject<ModuleManager>()
    private val timeKeeper by inject<TimeKeeper>()
    /**
     * These three fields track pager scrolling: a drag followed by settling marks a swipe, and
     * each page selection records the page and clears the swipe flag.
     */
    private var lastDayPagerState: Int = 0
    private var lastDayPage: Int = 0
    private var dayPagerIsSwiped = false

    private val KEY_TEAM_OVERVIEW_LOADING = "team_overview_loading"

    private val KEY_DATE_PICKER_MONTHS_FUTURE = "date_picker_months_in_future"
    private val KEY_DATE_PICKER_MONTHS_PAST = "date_picker_months_in_past"
    private val KEY_CAN_CHANGE_DATE = "can_change_date"

    /**
     * Looked up once on first use; if the module or its config is absent, every setting below
     * falls back to its default.
     */
    private val moduleConfig: ModuleConfig? by lazy {
        moduleManager.findModule(TeamModule::class.java)?.config
    }

    // Gson parses numbers in the custom configuration as Double
    private val minimumDate by lazy { (moduleConfig?.data?.custom_configuration?.get(KEY_DATE_PICKER_MONTHS_PAST) as? Double)?.toInt() ?: 12 }
    /**
     * Holds a count of months, not a date, such as a configured 6.0 becoming 6; it bounds the
     * pager range, the week strip and the picker's latest date.
     */
    private val maximumDate by lazy { (moduleConfig?.data?.custom_configuration?.get(KEY_DATE_PICKER_MONTHS_FUTURE) as? Double)?.toInt() ?: 24 }
    private val canChangeDate by lazy {
        // Missing or non-Boolean values count as false, which hides the calendar menu and the week
        // strip.
        moduleConfig?.data?.custom_configuration?.get(KEY_CAN_CHANGE_DATE) as? Boolean ?: false
    }

    /**
     * A missing extra gives null, and unparseable JSON is logged and also gives null; initDates
     * then uses the current time.
     */
    private val initDate: DateTime? by lazy {
        val parser = GsonParser.singleton
        val json = intent.getStringExtra(IntentFactory.KEY_SELECTED_DATE)
        var result: DateTime? = null
        if (json != null) {
            try {
                result = parser.gson.fromJson<DateTime>(json, object : TypeToken<DateTime>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        result
    }

    private lateinit var selectedDate: DateTime
    private lateinit var startDate: DateTime
    private lateinit var endDate: DateTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_overview_activity)

        // Starts a loading timer under this key; nothing in this class stops it.
        timeKeeper.addTimer(KEY_TEAM_OVERVIEW_LOADING)

        initDates(initDate)
        initToolbar()
        initWeekView(selectedDate)
        initPager(selectedDate)
    }

    /**
     * With date changes on, a selected Wednesday gives startDate as that week's first day (from
     * withFirstDayOfWeek) at midnight, and endDate as maximumDate months later, extended to that
     * week's last day. Otherwise both are set to now, so page 0 stands for today.
     */
    fun initDates(dateToSelect: DateTime?) {
        this.selectedDate = dateToSelect ?: DateTime.now()
        if (canChangeDate) {
            this.startDate = selectedDate.withFirstDayOfWeek().withTimeAtStartOfDay()
            this.endDate = startDate.plusMonths(maximumDate).withLastDayOfWeek()
        } else {
            this.endDate = DateTime.now()
            this.startDate = DateTime.now()
        }
    }

    private fun initToolbar() {
        txt_title.text = getString(R.string.module_team_overview_title)
        if (canChangeDate) {
            toolbar.inflateMenu(R.menu.team_activity_menu, R.color.neutral_6)
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.btn_calender -> {
                        // The picker opens on the date of the visible page, which is startDate
                        // plus the current page index in days.
                        requestDate(startDate.plusDays(pgr_list.currentItem)) {
                            // Rebuilding the dates moves startDate to the chosen week's start, so
                            // the adapter gets the new range and the page index is worked out
                            // again; for a week starting Monday, a chosen Thursday lands on page
                            // 3.
                            initDates(it)
                            initWeekView(it)

                            (pgr_list.adapter as TeamOverviewSlideAdapter).updateDates(startDate, endDate)
                            pgr_list.setCurrentItem(Days.daysBetween(startDate, selectedDate).days)
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }

    fun initWeekView(selectedDate: DateTime) {
        if (canChangeDate) {
            // Counted from now rather than from selectedDate, so 24 months gives about 104 weeks.
            val weeksChange = Weeks.weeksBetween(DateTime.now(), DateTime.now().plusMonths(maximumDate)).weeks
            week_view.bind(selectedDate, weeksChange, 0, {
                ServiceProvider.get(LoggingService::class.java).log(this, "Day selected ${it.date}")
                // A tapped day becomes a page index as whole days since startDate.
                pgr_list.setCurrentItem(Days.daysBetween(startDate, it.date).days)
            }, false)
            week_view.selectDay(selectedDate)
        } else {
            week_title.visibility = View.GONE
            week_view.visibility = View.GONE
        }
    }

    private fun initPager(selectedDate: DateTime) {
        pgr_list.adapter = TeamOverviewSlideAdapter(supportFragmentManager, startDate, endDate)
        pgr_list.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {

                override fun onPageScrollStateChanged(state: Int) {

                    // Only a drag that hands over to settling counts as a swipe; taps and
                    // programmatic page moves never pass through dragging.
                    if (lastDayPagerState == ViewPager.SCROLL_STATE_DRAGGING &&
                            state == ViewPager.SCROLL_STATE_SETTLING) {
                        dayPagerIsSwiped = true
                    }
                    lastDayPagerState = state
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    week_view.selectDay(startDate.plusDays(position))
                    lastDayPage = position
                    dayPagerIsSwiped = false
                }
            }
        )

        // startDate is at midnight, so partial days round down and a selected afternoon still maps
        // to its own day's page.
        pgr_list.setCurrentItem(Days.daysBetween(startDate, selectedDate).days)
    }

    fun requestDate(previousDate: DateTime, callback: (DateTime) -> Unit) {
        // Joda months run 1 to 12 and the picker's run 0 to 11, so March is 3 in Joda and 2 in the
        // picker; the chosen day is returned as a DateTime at midnight.
        val datePicker = DatePickerDialog(this, R.style.DatePicker, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            callback(DateTime(year, month + 1, day, 0, 0))
        }, previousDate.year, previousDate.monthOfYear - 1, previousDate.dayOfMonth)
        datePicker.datePicker.firstDayOfWeek = DateTimeUtils.convertToJavaConstant(DateTimeUtils.firstDayOfWeek(Locale.getDefault()))
        // The allowed range is measured from now, not from startDate or the date shown.
        datePicker.datePicker.minDate = DateTime.now().minusMonths(minimumDate).millis
        datePicker.datePicker.maxDate = DateTime.now().plusMonths(maximumDate).millis
        datePicker.show()
    }

    override fun getScreenName(): String = "screen_module_my_team_overview"

    /**
     * The companion is named IntentFactory, and initDate reads KEY_SELECTED_DATE through that
     * name.
     */
    companion object IntentFactory {
        val KEY_SELECTED_DATE = "KEY_SELECTED_DATE"

        fun create(context: Context): Intent {
            return Intent(context, TeamOverviewActivity::class.java)
        }

        fun createWithSelectedDate(context: Context, selectedDate: DateTime): Intent {
            return Intent(context, TeamOverviewActivity::class.java).apply {
                // The date is written with the same GsonParser singleton that initDate uses to
                // read it back.
                putExtra(KEY_SELECTED_DATE, GsonParser.singleton.GsonDataToString(selectedDate))
            }
        }
    }
}
