/*
 * Adapts a prepared list of ListCellBasicModel rows for a spinner. The closed spinner shows the
 * selected row as a plain text view, and the open dropdown shows each row as a ListCellBasicView
 * bound to its model. When placeholder is true, position 0 is treated as a hint row and styled as
 * one.
 */
package co.galvania.android.core.componentsv2.formcell.dropdown

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicView

class MySpinnerAdapter(
    val context: Context,
    val items: List<ListCellBasicModel>,
    val placeholder: Boolean
) : BaseAdapter() {

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun getItem(position: Int): ListCellBasicModel = items[position]

    override fun getCount(): Int = items.size

    /**
     * The id is simply the position, so ids follow the list order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * A new text view is built on each call, and convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): NoveTextView {
        return NoveTextView(context).apply {
            text = getItem(position).title

            setSupportTextAppearance(
                if (placeholder && position == 0) R.style.paragraph_2_hint else R.style.paragraph_2
            )
        }
    }

    /**
     * convertView is reused when given, and the inflated layout root must be a ListCellBasicView,
     * or the cast throws.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val listCell: ListCellBasicView =
            (convertView ?: inflater.inflate(
                R.layout.componentv2_listcell_basic, parent, false
            )) as ListCellBasicView
        listCell.bind(getItem(position), position)

        return listCell
    }
}
