/*
 * Vertically scrolling calendar that shows each month of a CalendarModel as a title row followed
 * by the month grid, through a two-type bindable adapter. bind must run before any day is tapped,
 * since it sets the lateinit config. A tapped day is recorded and handed to the config. All rows
 * are then rebound, the list is scrolled so the day sits a quarter of the view height from the
 * top, and finally daySelectedListener is told.
 */
package co.galvania.android.core.components.calendar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.calendar.config.ICalendarViewConfig
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView
import co.galvania.android.core.components.calendar.model.CalendarModel
import co.galvania.android.core.components.calendar.month.CalendarMonth
import co.galvania.android.core.components.calendar.month.CalendarMonthTitle
import co.galvania.android.core.components.calendar.month.CalendarMonthView
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.utils.traverseChildren

import kotlin.math.min

import org.joda.time.DateTime

class CalendarView : RecyclerView {

	/**
	 * We have an internal click listener that checks if its ok to scroll this view.
	 * The internal listener will then call the provided [daySelectedListener] as well to notify
	 * from outside
	 */
	var daySelectedListener: ((CalendarDay, CalendarDayView) -> Unit)? = null
	/**
	 * Assigned to every CalendarMonthView in onBindViewHolder, so recycled month views always
	 * route taps through onDaySelected.
	 */
	private var internalDaySelectedListener: ((CalendarDay, CalendarDayView) -> Unit) =
		{ day, calendarDayView ->
			onDaySelected(calendarDayView, day)
		}
	val autocenter = true
	private lateinit var bindableAdapter: MultiTypeBindableRecyclerViewAdapter<Any>
	private lateinit var calendarConfig: ICalendarViewConfig
	var selectedDay: CalendarDay? = null
	private var calendarModel: CalendarModel? = null

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		init()
	}

	private fun init() {
		// In the layout editor no adapter or layout manager is created, and bindableAdapter stays
		// uninitialised.
		if (!this.isInEditMode) {
			bindableAdapter = object : MultiTypeBindableRecyclerViewAdapter<Any>(
				context,
				listOf(
					Pair(
						R.layout.component_calendar_month_title_view,
						CalendarMonthTitle::class.java
					),
					Pair(R.layout.component_calendar_month_view, CalendarMonth::class.java)
				),
				null
			) {
				override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
					super.onBindViewHolder(holder, position)
					(holder.itemView as? CalendarMonthView)?.daySelectedListener =
						internalDaySelectedListener
				}
			}
			adapter = bindableAdapter

            layoutManager = LinearLayoutManager(context, VERTICAL, false).apply {
				initialPrefetchItemCount = 4
			}
		}
	}

	internal fun onDaySelected(calendarDayView: CalendarDayView, calendarDay: CalendarDay) {
		selectedDay = calendarDay
		calendarConfig.onDaySelected(calendarDayView, calendarDay)
		adapter?.notifyDataSetChanged()

		if (autocenter) autocenter(calendarDayView)

		daySelectedListener?.invoke(calendarDay, calendarDayView)
	}

	fun autocenter(calendarDay: CalendarDay) {
		// Finds a laid-out child whose bound date matches on year, month and day of month,
		// ignoring time of day. Nothing happens if that day is not currently on screen.
		val view = traverseChildren {
			val dayView = it as? CalendarDayView
			dayView != null && dayView.model.date.dayOfMonth == calendarDay.date.dayOfMonth && dayView.model.date.monthOfYear == calendarDay.date.monthOfYear && dayView.model.date.year == calendarDay.date.year
		}

		if (view != null) autocenter(view as CalendarDayView)
	}

	private fun autocenter(pressedView: CalendarDayView) {
		val calendarViewScreenRect = Rect()
		val calendarScreenRect = Rect()
		getGlobalVisibleRect(calendarViewScreenRect)
		pressedView.getGlobalVisibleRect(calendarScreenRect)

		// The scroll distance puts the day's top a quarter of the view height below the list's
		// visible top. Example: list top 100, day top 700, padding 0, height 800 gives 700 + 0 -
		// 100 - 200 = 400 px down.
		val solaryQuarterOffset = measuredHeight / 4
		val scrollY = calendarScreenRect.top + paddingTop - calendarViewScreenRect.top - solaryQuarterOffset

		// The scroll runs 200 ms later, after the notifyDataSetChanged issued in onDaySelected.
		postDelayed({
			smoothScrollBy(0, scrollY, AccelerateDecelerateInterpolator())
		}, 200)
	}

	fun bind(config: ICalendarViewConfig, model: CalendarModel) {
		calendarModel = model
		calendarConfig = config
		bindableAdapter.collection =
			model.months.flatMap { listOf(CalendarMonthTitle((it.days[0] as CalendarDay).date), it) }

		adapter?.notifyDataSetChanged()
	}

	fun scrollToMonth(day: DateTime) {
		// Month index i sits at adapter position 2i because titles are interleaved. For example,
		// index 3 gives position 6, that month's title, clamped to the last item.
		val multiplier = 2
		// Returns silently before bind has supplied a model. It also stops at the first month that
		// contains the day.
		val model = this.calendarModel ?: return
		model.months?.forEachIndexed { index, calendarMonth ->
			if (calendarMonth.containsDay(day)) {
				scrollToPosition(
					min(
						index * multiplier,
						adapter!!.itemCount - 1
					)
				)
				return
			}
		}
	}

	fun getModel() = calendarModel

	fun notifyDataSetChanged() {
		adapter?.notifyDataSetChanged()
	}
}
