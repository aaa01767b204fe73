package co.galvania.android.absence.request.edit

import android.app.DatePickerDialog
import android.widget.DatePicker
import org.joda.time.DateTime
import org.joda.time.LocalDate

/** Passes the picked date, at the start of the day, to the callback. */
internal class RequestDateListener(
    val callback: (DateTime) -> Unit,
    val previousDate: DateTime?, val minDate: DateTime?, val maxDate: DateTime?
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based and Joda's are one-based, so January arrives as 0 and
        // is passed as 1.
        callback(LocalDate(year, month + 1, dayOfMonth).toDateTimeAtStartOfDay())
    }
}
