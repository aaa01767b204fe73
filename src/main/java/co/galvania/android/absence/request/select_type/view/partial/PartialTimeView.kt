/*
 * A form row for picking a start and an end time within one day through two dropdowns, each of
 * which opens a 24-hour time picker. bind seeds both times from the model, using previous values
 * or the selected day at the model's start time, and passes them through the model's validator.
 * Touch handlers on each spinner open the picker, clamp the picked value, redraw both dropdowns
 * and report the pair to timeSelectedListener. from and untill are state shared by bind and both
 * handlers.
 */
package co.galvania.android.absence.request.select_type.view.partial

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TimePicker

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.absences.R
import co.galvania.android.core.components.dropdown.DropdownModel
import co.galvania.android.core.components.dropdown.SpencerDropdownView
import co.galvania.android.core.utils.SpencerDateTimeFormat

import org.joda.time.DateTime

class PartialTimeView : LinearLayout, IBindableView<PartialTimeModel> {
    /**
     * Assigned in bind; the touch handlers read it only after a picker closes, which is after bind
     * has run.
     */
    lateinit var from : DateTime
    lateinit var untill : DateTime

    /**
     * Invoked after each picker selection with the clamped start and end; bind does not invoke it.
     */
    var timeSelectedListener : ((DateTime, DateTime) -> Unit)? = null

    /**
     * Resolved on first use, so the layout must already contain drp_from by then, or the cast
     * fails.
     */
    val dropDownFrom by lazy {
        findViewById<View>(R.id.drp_from) as SpencerDropdownView
    }

    val dropDownTill by lazy {
        findViewById<View>(R.id.drp_till) as SpencerDropdownView
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun bind(model: PartialTimeModel) {
        loadListeners(model)

        val selectStartDateTime = model.selectStartDateTime
        // For example, a selected day and a start time of 09:30:15 give that day at 09:30:15. A
        // previous start time overrides this.
        from = model.previousStartTime ?: model.selectedDay.withHourOfDay(selectStartDateTime.hourOfDay).withMinuteOfHour(selectStartDateTime.minuteOfHour).withSecondOfMinute(selectStartDateTime.secondOfMinute)
        from = model.partialTimeValidator.clampStart(from)

        // With no previous end, the end starts out equal to the start, and clampEnd then sets it
        // relative to from.
        untill = model.previousEndTime ?: from
        untill = model.partialTimeValidator.clampEnd(from, untill)

        updateDropDown(dropDownFrom, context.getString(R.string.module_absences_request_shift_range_from), SpencerDateTimeFormat.printTime(from))
        updateDropDown(dropDownTill, context.getString(R.string.module_absences_request_shift_range_untill), SpencerDateTimeFormat.printTime(untill))
    }

    private fun loadListeners(model: PartialTimeModel) {
        dropDownFrom.spinner.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Only ACTION_DOWN opens the dialog, so one gesture opens one picker.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    askTime(from, {
                        from = model.partialTimeValidator.clampStart(it) ?: from
                        // The end is re-clamped against the new start, so changing the start can
                        // also move the end shown in the till dropdown.
                        untill = model.partialTimeValidator.clampEnd(from, untill) ?: untill

                        updateDropDown(dropDownFrom, context.getString(R.string.module_absences_request_shift_range_from), SpencerDateTimeFormat.printTime(from))
                        updateDropDown(dropDownTill, context.getString(R.string.module_absences_request_shift_range_untill), SpencerDateTimeFormat.printTime(untill))

                        timeSelectedListener?.invoke(from, untill)
                    })
                }
                // Consuming every event keeps the spinner's own popup from opening.
                return true
            }
        })

        dropDownTill.spinner.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    askTime(untill, {
                        // Keep the start before the newly chosen end
                        if(from.isAfter(it)){
                            // The start moves back by the minimum duration, so the chosen end
                            // stays: a new end of 09:00 with a start of 10:00 and a minimum of 60
                            // minutes moves the start to 08:00.
                            from = model.partialTimeValidator.clampStart(it.minusMinutes(model.partialTimeValidator.minAmounMinutes.toInt())) ?: from
                        }
                        // The end is clamped against the start, which may just have moved back.
                        untill = model.partialTimeValidator.clampEnd(from, it)

                        updateDropDown(dropDownFrom, context.getString(R.string.module_absences_request_shift_range_from), SpencerDateTimeFormat.printTime(from))
                        updateDropDown(dropDownTill, context.getString(R.string.module_absences_request_shift_range_untill), SpencerDateTimeFormat.printTime(untill))

                        timeSelectedListener?.invoke(from, untill)
                    })
                }
                return true
            }
        })
    }

    /**
     * Each dropdown is rebuilt with a fresh model whose only entry is the formatted time.
     */
    fun updateDropDown(dropDown: SpencerDropdownView, title: String, content: String){
        dropDown.bind(DropdownModel(title, listOf(content), null))
    }

    fun askTime(startTime : DateTime, timeSelectedListener: (datetTime: DateTime) -> Unit){
        TimePickerDialog(this.context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                // Only the hour and minute are replaced, so the date and seconds of startTime
                // carry over. Picking 14:00 on a value of 10:15:30 gives 14:00:30 on the same day.
                timeSelectedListener(startTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute))
            }
        }, startTime.hourOfDay, startTime.minuteOfHour, true).show()
    }

}
