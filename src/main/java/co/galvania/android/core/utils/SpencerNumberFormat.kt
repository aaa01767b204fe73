/*
 * Turns numbers into strings. printAsDecimal uses a fixed pattern with up to two fraction digits,
 * while each print overload uses the default locale's grouping and decimal separators.
 */
package co.galvania.android.core.utils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

class SpencerNumberFormat {

    companion object {
        fun printAsDecimal(decimal: Float): String {
            val df = DecimalFormat("0.##")
            // With the 0.## pattern, 1.125 gives "1.12" and 1.375 gives "1.38", and trailing zeros
            // are dropped so 3.0 gives "3".
            df.roundingMode = RoundingMode.HALF_EVEN
            return df.format(decimal)
        }
        fun print(decimal: Float): String {
            return DecimalFormat.getNumberInstance(Locale.getDefault()).format(decimal)
        }
        fun print(decimal: Double): String {
            return DecimalFormat.getNumberInstance(Locale.getDefault()).format(decimal)
        }
        fun print(decimal: Int): String {
            return DecimalFormat.getNumberInstance(Locale.getDefault()).format(decimal)
        }
        fun print(decimal: Long): String {
            return DecimalFormat.getNumberInstance(Locale.getDefault()).format(decimal)
        }
    }

}
