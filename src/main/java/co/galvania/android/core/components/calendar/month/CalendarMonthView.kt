package co.galvania.android.core.components.calendar.month

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView
import co.galvania.android.core.data.collection.BindableRecyclerViewAdapter
import co.galvania.android.core.utils.DateTimeUtils
import co.galvania.android.core.utils.isSameDay
import org.joda.time.DateTime
import java.util.Locale

/**
 * Displays a calendar month in a grid view
 */
class CalendarMonthView : RecyclerView, IBindableListViewItem<CalendarMonth> {

    // The daySelectedListener will be triggered if a day (which can be clicked!) gets clicked
    var daySelectedListener: ((day: CalendarDay, calendarDayView: CalendarDayView) -> Unit)? = null

    // the bindableAdapter will bind the list of calendarDays to the correct views
    val bindableAdapter: BindableRecyclerViewAdapter<CalendarDay> = BindableRecyclerViewAdapter(context, R.layout.component_calendar_day_view, null)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * One column per weekday, so each row of the grid is one week.
     */
    init {
        // the layoutmanager should be a 7 column grid
        layoutManager = object : GridLayoutManager(context, 7) {}

        // set the bindableAdapter
        setAdapter(bindableAdapter)

        // catch the itemClicks
        bindableAdapter.setItemClickListener { v, position ->
            val day = bindableAdapter.collection?.get(position)

            // Placeholder cells and views that are not day cells never reach the listener.
            if (day != null && !day.isEmpty && v is CalendarDayView) {
                daySelectedListener?.invoke(day, v)
            }
        }
    }

    override fun bind(model: CalendarMonth, position: Int) {
        // get the first day of the week
        val isSunday = DateTimeUtils.firstDayOfWeek(Locale.getDefault()) == 7
        // Shifts the leading blanks by one when weeks start on Sunday.
        val nEmptyDayAdjustment = 1.takeIf { isSunday } ?: 0

        // subtract 1 because: CalendarDateTime.dayOfWeek is between 1 (MONDAY) and 7 (SUNDAY)
        // a month that already starts on the first day of the week needs no empty days
        val nEmptyDays: Int = (nEmptyDayAdjustment + (model.days[0].date.dayOfWeek()
            .get() - 1)) % 7

        // Add 'empty' days so the first day will be a monday (or sunday if firstDayOfWeek == 7)
        val totalItems = nEmptyDays + model.days.size
        val adjustedList = ArrayList<CalendarDay>(totalItems)
        // add first #offset number of empty days. Since they
        // will be displayed at the beginning of the list, they
        // are displayed as spaces from Monday to Sunday (first day of week)
        adjustedList.addAll(Array(nEmptyDays) { CalendarDay.EMPTY })
        adjustedList.addAll(model.days)

        val previousItemCount = bindableAdapter.itemCount

        // bind the list of adjustedList.
        bindableAdapter.collection = adjustedList

        val oldItemCount = previousItemCount - adjustedList.size
        val itemBound = Math.min(previousItemCount, adjustedList.size)
        // Passing a non-null payload marks these rows as changed in place rather than replaced.
        adapter?.notifyItemRangeChanged(0, itemBound, Any())
        if (oldItemCount > 0) {
            adapter?.notifyItemRangeRemoved(itemBound, oldItemCount)
        } else {
            adapter?.notifyItemRangeInserted(itemBound, -oldItemCount)
        }
    }

    /**
     * The list position is used as a child index. This matches only while every cell of the month
     * is attached, and it returns null when no day has the date.
     */
    fun findDayView(date: DateTime): CalendarDayView? {
        return bindableAdapter.collection?.withIndex()
            ?.find { it.value.date.isSameDay(date) }?.index?.let { position ->
                getChildAt(position) as CalendarDayView
            }
    }
}
