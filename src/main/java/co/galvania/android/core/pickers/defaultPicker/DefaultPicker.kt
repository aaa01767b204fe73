/*
 * Presents a bottom-sheet dialog listing picker options. bind sets up the whole sheet: it installs
 * a fresh content layout, shows the title when one is given, and appends one DefaultOptionItem per
 * option.
 */
package co.galvania.android.core.pickers.defaultPicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.spencer.core.R
import co.galvania.android.core.pickers.defaultPicker.models.PickerOptionModel

import com.google.android.material.bottomsheet.BottomSheetDialog

class DefaultPicker @JvmOverloads constructor(context: Context, theme: Int = 0) : BottomSheetDialog(context, theme) {

    fun bind(title: String?, options: List<PickerOptionModel> = emptyList()) {
        // The content view is replaced on every call, so binding again starts from an empty
        // container instead of adding rows to the old ones.
        setContentView(LayoutInflater.from(context).inflate(R.layout.bottom_sheet_content_view, null))

        // A null title leaves the title view at its layout-defined visibility.
        title?.let {
            findViewById<TextView>(R.id.bottomSheetTitleText)?.text = it
            findViewById<TextView>(R.id.bottomSheetTitleText)?.visibility = View.VISIBLE
        }

        options.forEach {
            // The !! throws if the layout has no bottomSheetOptionsContainer.
            findViewById<LinearLayout>(R.id.bottomSheetOptionsContainer)!!.addView(DefaultOptionItem(context).apply { bind(it) })
        }
    }

}
