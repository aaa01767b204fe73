/*
 * Shows one week as a row of seven day views, driven by a CalendarWeekModel that travels as JSON
 * in the fragment arguments. create stores the serialized model and a position in those arguments,
 * onCreate parses the model back, and onCreateView adds the day views and binds each day to the
 * view at the same index. updateData replaces the model and rebinds when a view exists. Tapping a
 * day flips its selected flag, rebinds it and calls daySelectionListener.
 */
package co.galvania.android.core.components.calendar.week

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView

import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

class CalendarWeekFragment : CoreFragment() {

    // region properties

    lateinit var model: CalendarWeekModel
    var daySelectionListener: ((CalendarDay) -> Unit)? = null

    // endregion

    // region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parser = GsonParser.singleton
        // Arguments must already be set, as create does; otherwise this throws.
        val json = arguments!!.getString(KEY_WEEK_MODEL)
        var parsed: CalendarWeekModel? = null
        if (json != null) {
            try {
                parsed = parser.gson.fromJson<CalendarWeekModel>(json, object : TypeToken<CalendarWeekModel>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        // When the JSON is absent or fails to parse (the error is logged first), parsed is still
        // null here and this line throws, so a model is required.
        model = parsed!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.component_calendar_week_fragment, container, false)
        // The cast assumes the layout's root is a LinearLayout; another root type makes it throw.
        loadData(inflater, v as LinearLayout, model)
        return v
    }

    // endregion

    // region public

    fun getPosition(): Int = arguments!!.getInt(KEY_WEEK_POS)

    fun updateData(model: CalendarWeekModel) {
        this.model = model
        // Without a view, only the model is stored; onCreateView binds it later.
        if (view != null && view is LinearLayout) {
            refreshData(model, (view as LinearLayout?)!!)
        }
    }

    // endregion

    // region private

    private fun refreshData(model: CalendarWeekModel, rootView: LinearLayout) {
        // Day n binds to child n. Days with no matching CalendarDayView child are skipped, and
        // with fewer than seven days the remaining views stay unbound.
        model.days.forEachIndexed { index, day ->
            getCalendarDayView(rootView, index)?.let { view ->
                view.bind(day)
                view.setOnClickListener {
                    // This mutates the day object held in the model, so the toggle is kept in
                    // model and saved by onSaveInstanceState.
                    day.selected = !day.selected
                    view.bind(day)
                    daySelectionListener?.invoke(day)
                }
            }
        }
    }

    private fun getCalendarDayView(rootview: LinearLayout, pos: Int): CalendarDayView? {
        return rootview.getChildAt(pos) as? CalendarDayView
    }

    fun loadData(inflater: LayoutInflater, rootView: LinearLayout, model: CalendarWeekModel?) {
        addViews(inflater, rootView)
        model?.also { refreshData(model, rootView) }
    }

    fun addViews(inflater: LayoutInflater, rootView: LinearLayout) {
        // Indices 0 to 6 give seven views, each with weight 1, so they split the row width
        // equally.
        for (i in 0..6) {
            val view = inflater.inflate(R.layout.component_calendar_day_view,
                rootView, false) as CalendarDayView
            (view.layoutParams as LinearLayout.LayoutParams).weight = 1f
            rootView.addView(view)
        }
    }

    // endregion

    // region override

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the current model, including toggled selections, back into arguments so onCreate
        // restores it after recreation.
        arguments!!.putString(KEY_WEEK_MODEL, GsonParser.singleton.GsonDataToString(model))
    }

    override fun getScreenName(): String? = null

    // endregion

    companion object FragmentFactory {

        // region constant

        val KEY_WEEK_MODEL = "week_model"
        val KEY_WEEK_POS = "week_pos"

        // endregion

        // region public

        fun create(calenderWeek: CalendarWeekModel, pos: Int): CalendarWeekFragment {
            return CalendarWeekFragment().apply {
                arguments = Bundle().also { args ->
                    args.putString(KEY_WEEK_MODEL, GsonParser.get().GsonDataToString(calenderWeek))
                    args.putInt(KEY_WEEK_POS, pos)
                }
            }
        }

        // endregion

    }
}
