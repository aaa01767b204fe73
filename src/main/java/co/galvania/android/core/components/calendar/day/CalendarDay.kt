/*
 * Holds one calendar cell's state. Its styles, selection flag and background are mutable so other
 * code can change them before rebinding.
 */
package co.galvania.android.core.components.calendar.day

import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.ImageView.ImageViewStyle
import org.joda.time.DateTime

data class CalendarDay(
        val date: DateTime,
        val title: String,
        var textStyle: Int = R.style.CalendarDay,
        var leftImageStyle: ImageViewStyle? = null,
        var rightImageStyle: ImageViewStyle? = null,
        val isEmpty: Boolean = false,
        var selected: Boolean = false,
        var backgroundResourceId: Int? = null
) {

    //region CONSTRUCTORS
    constructor() : this(DateTime.now(), "")
    //endregion

    companion object {
        // Epoch date plus isEmpty makes the view draw it transparent. This is one shared instance.
        val EMPTY = CalendarDay(DateTime(0L), "", isEmpty = true)
    }

}
