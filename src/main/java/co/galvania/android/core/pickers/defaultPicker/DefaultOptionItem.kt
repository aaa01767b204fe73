/*
 * Draws one picker option as a row inflated from bottom_sheet_option_item, with bind filling its
 * title, icon and click handling from a PickerOptionModel.
 */
package co.galvania.android.core.pickers.defaultPicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.pickers.defaultPicker.models.PickerOptionModel

class DefaultOptionItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleRes) {

    init {
        // Inflating with this view as root attaches the layout's children directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(
            R.layout.bottom_sheet_option_item,
            this)
    }

    fun bind(option: PickerOptionModel) = with(option) {
        textResource?.let { findViewById<NoveTextView>(R.id.bottom_sheet_option_item_title).text = context.getString(it) }
        // Runs after the resource branch, so when both textResource and textString are set the
        // string wins; with neither, the title keeps its earlier text.
        textString?.let { findViewById<NoveTextView>(R.id.bottom_sheet_option_item_title).text = it }
        // The icon is cleared first so a null icon leaves the row blank instead of showing an
        // earlier image.
        findViewById<NoveImageView>(R.id.bottom_sheet_option_item_icon).setImageDrawable(null)
        icon?.let { findViewById<NoveImageView>(R.id.bottom_sheet_option_item_icon).setImageResource(it) }
        // The whole row is clickable and hands its own option to that option's onClick.
        setOnClickListener { onClick(option) }
    }
}

//Necessary to have 3 constructors to inflate using code or xml.
