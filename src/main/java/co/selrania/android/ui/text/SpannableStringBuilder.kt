package co.selrania.android.ui.text

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.annotation.ColorInt

/**
 * Builds styled text: each call styles the characters from start (inclusive) to end (exclusive)
 * of text. A clickable range only reacts to taps in a TextView with a LinkMovementMethod.
 */
class SpannableStringBuilder(context: Context, text: CharSequence) {

    private val spannable = SpannableString(text)

    /**
     * The range keeps the text's own colour and underline unless color or underline set them.
     */
    fun clickable(action: () -> Unit, start: Int, end: Int) = span(object : ClickableSpan() {
        override fun onClick(widget: View) = action()

        override fun updateDrawState(ds: TextPaint) {}
    }, start, end)

    fun underline(start: Int, end: Int) = span(UnderlineSpan(), start, end)

    fun color(@ColorInt color: Int, start: Int, end: Int) = span(ForegroundColorSpan(color), start, end)

    fun build(): CharSequence = spannable

    private fun span(what: Any, start: Int, end: Int): SpannableStringBuilder {
        spannable.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
