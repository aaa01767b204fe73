/*
 * Formats a price as currency text for a locale, defaulting to the device locale, and holds shared
 * EUR and USD Currency instances.
 */
package co.galvania.android.core.utils

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class SpencerCurrencyFormat {

    companion object {

        private val EUR = Currency.getInstance("EUR")
        private val USD = Currency.getInstance("USD")

        fun getEUR() = EUR

        fun getUSD() = USD

        fun print(
            price: Float,
            currency: Currency,
            locale: Locale = Locale.getDefault()
        ): String {
            val currencyFormat = NumberFormat.getCurrencyInstance(locale)
            currencyFormat.currency = currency
            // With a minimum of zero, 12.0 prints without decimals and 12.5 prints as 12.5.
            currencyFormat.minimumFractionDigits = 0
            return currencyFormat.format(price)
        }

    }

}
