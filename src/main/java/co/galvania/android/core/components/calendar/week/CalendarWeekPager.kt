/*
 * Shows a horizontally paged strip of calendar weeks, one fragment per week, and keeps one
 * selected day across them. The date-based bind overloads build a list of week models from a
 * range, then hand it to the list-taking bind, which clears old week fragments and installs a new
 * adapter. Selection lives in the adapter's week models: choosing a day clears every flag, marks
 * the matching day and notifies the adapter so attached fragments refresh.
 */
package co.galvania.android.core.components.calendar.week

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.utils.isSameDay
import co.galvania.android.core.utils.withFirstDayOfWeek
import co.galvania.android.core.utils.withLastDayOfWeek
import kotlin.math.max
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.Days

class CalendarWeekPager : ViewPager {

    /**
     * Assigned only by the list-taking bind; selectDay and the selection wrapper read it, so
     * neither may run before a bind.
     */
    lateinit var fragmentAdapter: CalendarWeekPagerAdapter

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Padding and page margin are zeroed after inflation so neighbouring weeks sit edge to
        // edge.
        setPaddingK(0, 0, 0, 0)
        pageMargin = 0
    }

    fun bind(model: List<CalendarWeekModel>, daySelectedListener: ((CalendarDay) -> Unit)?) {
        removeExistingWeekFragments()

        // The view's context must be a CoreActivity, otherwise this cast throws.
        fragmentAdapter = CalendarWeekPagerAdapter((context as CoreActivity).supportFragmentManager, model, daySelectedListener)
        adapter = fragmentAdapter
    }

    /*
        Removes the week fragments that are still attached to the activity's fragment manager
        before a new adapter is set
     */
    private fun removeExistingWeekFragments() {
        val fragmentManager = (context as CoreActivity).supportFragmentManager
        val fragments = fragmentManager.fragments.filterIsInstance<CalendarWeekFragment>()
        val transaction = fragmentManager.beginTransaction()

        fragments.forEach {
            transaction.remove(it)
        }

        // commitNow applies the removal synchronously, so stale week fragments are gone before the
        // new adapter asks the fragment manager for pages.
        transaction.commitNow()
    }

    fun bind(
        centeredDay: DateTime,
        weeksInFuture: Int,
        weeksInPast: Int,
        daySelectedListener: ((CalendarDay) -> Unit)?,
        weekendDaysGrayedOut: Boolean? = true
    ) {
        val weeks = generateWeeksFromRange(centeredDay, weeksInFuture, weeksInPast, weekendDaysGrayedOut)

        // The caller's listener is wrapped so the selection moves to the tapped day before the
        // caller is told.
        bind(weeks) {
            resetDays(it)
            daySelectedListener?.invoke(it)
        }
    }

    @Deprecated(
        message = "Deprecated use method with centered day instead to make use of locale based weekviews"
    )
    fun bind(
        start: DateTime,
        end: DateTime,
        daySelectedListener: ((CalendarDay) -> Unit)?,
        weekendDaysGrayedOut: Boolean? = true
    ) {
        val weeks = generateWeeksFromRange(start, end, weekendDaysGrayedOut)

        bind(weeks) {
            resetDays(it)
            daySelectedListener?.invoke(it)
        }
    }

    fun selectDay(day: DateTime) {
        // A date with no matching day in the current weeks is ignored.
        this.findCalendarDay(day)?.let { selectDay(it) }
    }

    fun selectDay(day: CalendarDay) {
        resetDays(day)
    }

    private fun findCalendarDay(day: DateTime): CalendarDay? {
        // Matches by calendar day via isSameDay and returns the first hit, scanning weeks in
        // order.
        return fragmentAdapter.weeks
            .flatMap { calendarWeek -> calendarWeek.days }
            .firstOrNull { it.date.isSameDay(day) }
    }

    private fun resetDays(selectedDay: CalendarDay) {
        fragmentAdapter.weeks.forEach { week ->
            week.days.forEach { day ->
                day.selected = false
            }
        }

        // Looked up by date instead of flagging the argument, so a CalendarDay instance not held
        // by the adapter still selects the adapter's own day for that date.
        findCalendarDay(selectedDay.date)?.selected = true

        // Makes the pager call getItemPosition for each attached fragment, which pushes the
        // updated week into it.
        fragmentAdapter.notifyDataSetChanged()
    }

    @Deprecated(
        message = "Deprecated use method with centered day instead to make use of locale based weekviews"
    )
    private fun generateWeeksFromRange(start: DateTime, end: DateTime, weekendDaysGrayedOut: Boolean? = true): List<CalendarWeekModel> {
        val startDateOfWeek = start.withDayOfWeek(DateTimeConstants.MONDAY)
        val endDateOfWeek = end.withDayOfWeek(DateTimeConstants.SUNDAY)

        // Example: start on a Wednesday and end on the following Tuesday widen to Monday and the
        // Sunday after next, 13 days apart, so offsets 0..13 give two weeks; an end before start
        // still yields days 0 and 1.
        val days = max(1, Days.daysBetween(startDateOfWeek, endDateOfWeek).days)

        // groupBy keeps keys in first-seen order, so buckets of seven offsets come out as
        // chronological weeks.
        val groups = (0..days).groupBy { it / DateTimeConstants.DAYS_PER_WEEK }
        val weeks = groups
            .mapValues { list ->
                list.value.map { integer ->
                    val dateTime = startDateOfWeek.plusDays(integer)
                    // Saturday and Sunday get the disabled style when weekendDaysGrayedOut is
                    // true.
                    if (weekendDaysGrayedOut!! && (dateTime.dayOfWeek == DateTimeConstants.SATURDAY || dateTime.dayOfWeek == DateTimeConstants.SUNDAY)) {
                        CalendarDay(dateTime, dateTime.dayOfMonth().asText, R.style.CalendarDayDisabled)
                    } else {
                        CalendarDay(dateTime, dateTime.dayOfMonth().asText)
                    }
                }
            }
            .values.map {
                CalendarWeekModel(it)
            }

        return weeks
    }

    private fun generateWeeksFromRange(
        centeredDay: DateTime,
        weeksInFuture: Int,
        weeksInPast: Int,
        weekendDaysGrayedOut: Boolean? = true
    ): List<CalendarWeekModel> {
        val startDateOfWeek = centeredDay.withFirstDayOfWeek()
        val endDateOfWeek = centeredDay.withLastDayOfWeek()

        // The visible range is the centered day's week widened by whole weeks on each side.
        val defaultStart = startDateOfWeek.minusWeeks(weeksInPast)
        val defaultEnd = endDateOfWeek.plusWeeks(weeksInFuture)
        val days = max(1, Days.daysBetween(defaultStart, defaultEnd).days)

        val groups = (0..days).groupBy { it / DateTimeConstants.DAYS_PER_WEEK }
        val weeks = groups
            .mapValues { list ->
                list.value.map { integer ->
                    val dateTime = defaultStart.plusDays(integer)
                    if (weekendDaysGrayedOut!! && (dateTime.dayOfWeek == DateTimeConstants.SATURDAY || dateTime.dayOfWeek == DateTimeConstants.SUNDAY)) {
                        CalendarDay(dateTime, dateTime.dayOfMonth().asText, R.style.CalendarDayDisabled)
                    } else {
                        CalendarDay(dateTime, dateTime.dayOfMonth().asText)
                    }
                }
            }
            .values.map {
                CalendarWeekModel(it)
            }

        return weeks
    }
}
