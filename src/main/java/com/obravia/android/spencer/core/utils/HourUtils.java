/*
 * Formats decimal hour values as text and converts between decimal hours and whole hours and
 * minutes.
 */
package com.obravia.android.spencer.core.utils;

import android.text.TextUtils;

public class HourUtils {

    public static String prettyPrintAsFloat(final float num) {
        // A whole number drops its decimals, so 3.0 gives "3" and 2.5 gives "2.50"; String.format
        // uses the default locale's decimal separator.
        return num % 1 == 0 ? String.format("%.0f", num) : String.format("%.2f", num);
    }

    public static String prettyPrint(final float decimalHours) {
        int[] hoursAndMinutes = getHoursAndMinutes(decimalHours);
        String result = "";

        if (hoursAndMinutes[0] != 0) {
            result += hoursAndMinutes[0] + "h";

            if (hoursAndMinutes[1] != 0) {
                result += " ";
            }
        }

        if (hoursAndMinutes[1] != 0) {
            result += String.valueOf(hoursAndMinutes[1]) + "min";
        }

        // Reached only when hours and minutes are both zero.
        return TextUtils.isEmpty(result) ? "0h 0 min" : result;
    }

    public static int[] getHoursAndMinutes(final float decimalHours) {
        int hours = (int)decimalHours;
        // The fraction is truncated, not rounded: 1.75 gives hours 1 and minutes 45.
        int minutes = (int)((decimalHours-hours) * 60);

        return new int[] { hours, minutes };
    }

    public static float toHours(int hours, int minutes) {
        return (float)hours + (float)minutes / 60;
    }
}
