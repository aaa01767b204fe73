/*
 * Shows a month heading as text, binding a CalendarMonthTitle by printing its date as month name
 * and year.
 */
package co.galvania.android.core.components.calendar.month

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.ui.widget.NoveTextView
import org.joda.time.format.DateTimeFormat

class CalendarMonthTitleView : NoveTextView, IBindableListViewItem<CalendarMonthTitle> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: CalendarMonthTitle, position: Int) {
        // MMMM prints the full month name in the default locale, and yyy pads the year to at least
        // three digits, so 2024 stays 2024.
        val text = DateTimeFormat.forPattern("MMMM yyy").print(model.date)
        setText(text)
    }
}
