/*
 * Formats a phone number using the default locale's country code as the region, and falls back to
 * the unformatted input when formatting yields null.
 */
package co.galvania.android.core.utils

import android.telephony.PhoneNumberUtils
import java.util.Locale

class SpencerPhoneFormat {
    companion object {
        fun print(phoneNumber: String): String {
            val locale = Locale.getDefault()
            val iso = locale.country
            return PhoneNumberUtils.formatNumber(phoneNumber, iso) ?: phoneNumber
        }
    }
}
