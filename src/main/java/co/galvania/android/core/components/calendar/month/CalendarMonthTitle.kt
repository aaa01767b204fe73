/*
 * Carries the date whose month and year a month heading shows.
 */
package co.galvania.android.core.components.calendar.month

import org.joda.time.DateTime

data class CalendarMonthTitle(val date: DateTime)
