/*
 * Builds a horizontal row of seven uppercased short weekday names, starting at the first day of
 * the week for the default locale. Every constructor creates the "E" formatter before calling
 * init. init then inflates one TextView per day from component_calendar_week_title and appends it
 * to this layout.
 */
package co.galvania.android.core.components.calendar.week.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrania.android.spencer.core.R;
import co.galvania.android.core.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The {@link CalendarWeekTitleView} creates the row of day titles
 * of a week, starting at the locale's first day of the week.
 */

public class CalendarWeekTitleView extends LinearLayout {

    private LayoutInflater mLayoutInflater;
    private SimpleDateFormat mSimpleDateFormat;

    public CalendarWeekTitleView(final Context context) {
        super(context);
        // The formatter must exist before init runs, because addDayTitles uses it to format each
        // title; "E" gives the short day name in the default locale.
        mSimpleDateFormat = new SimpleDateFormat("E");
        init();
    }

    public CalendarWeekTitleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSimpleDateFormat = new SimpleDateFormat("E");
        init();
    }

    public CalendarWeekTitleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSimpleDateFormat = new SimpleDateFormat("E");
        init();
    }

    public CalendarWeekTitleView(final Context context, final AttributeSet attrs, final int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSimpleDateFormat = new SimpleDateFormat("E");
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        this.setOrientation(HORIZONTAL);
        addDayTitles();
    }

    /**
     * Adds a title view for each day of the week.
     */
    private void addDayTitles() {
        // Joda's withDayOfWeek accepts only 1 (Monday) to 7 (Sunday), so the value must lie in
        // that range; for 7 the row reads SUN, MON, ... SAT in an English locale.
        int firstDayOfWeek = DateTimeUtils.Companion.firstDayOfWeek(Locale.getDefault());
        DateTime dateTime = DateTime.now();
        dateTime = dateTime.withDayOfWeek(firstDayOfWeek);

        for (int i = 0; i < 7; i++) {
            DateTime d = dateTime.plusDays(i);
            // Inflating with attachToRoot false returns the TextView itself, so it can be cast and
            // then added explicitly with layout params from this parent.
            TextView textView = (TextView) mLayoutInflater.inflate(R.layout.component_calendar_week_title, this, false);
            textView.setText(mSimpleDateFormat.format(d.toDate()).toUpperCase());
            this.addView(textView);
        }
    }
}
