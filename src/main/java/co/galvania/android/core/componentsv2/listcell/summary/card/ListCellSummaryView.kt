/*
 * Binds a summary card in which a RecyclerView lists the model's items through a private adapter,
 * a label shows only when non-blank, and a right icon is styled from the model. Each bind builds a
 * fresh layout manager and adapter over a list copy of the items. The adapter then styles each
 * row's icon, title and text appearance and spaces rows apart.
 */
package co.galvania.android.core.componentsv2.listcell.summary.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.kotlin.setMargin
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemModel
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class ListCellSummaryView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet?,
                                                    defStyleAttr: Int = 0) :
    CoreItemView<ListCellSummaryModel>(context, attrs, defStyleAttr) {

    override fun bind(model: ListCellSummaryModel, position: Int) {
        super.bind(model, position)
        findViewById<RecyclerView>(R.id.list_items).apply {
            // A new manager and adapter on every bind replace whatever a previous model left on
            // this view. setHasFixedSize tells RecyclerView that adapter changes do not alter its
            // own size.
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = ListCellSummaryAdapter(model.items.toList())
        }

        // Null and blank labels both end in GONE, so a label from an earlier bind never stays
        // visible.
        model.label?.let {
            if (it.isNotBlank()) {
                findViewById<NoveTextView>(R.id.txt_label).apply {
                    visibility = View.VISIBLE
                    text = model.label
                }
            } else {
                findViewById<NoveTextView>(R.id.txt_label)
                    .visibility = View.GONE
            }
        } ?: findViewById<NoveTextView>(R.id.txt_label)
            .setVisibility(View.GONE)

        // The icon's style comes from iconRight, and null is passed when no source is set.
        findViewById<NoveImageView>(R.id.ico_right)
            .applyStyle(model.iconRight?.imageViewStyle)
    }

    private class ListCellSummaryAdapter(private val data: List<ListCellSummaryItemModel>)
        : RecyclerView.Adapter<ListCellSummaryAdapter.ListCellSummaryViewHolder>() {

        class ListCellSummaryViewHolder(summaryItemView: ListCellSummaryItemView)
            : RecyclerView.ViewHolder(summaryItemView)

        /**
         * The inflated layout's root must be a ListCellSummaryItemView, or the cast throws
         * ClassCastException.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListCellSummaryViewHolder =
            ListCellSummaryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.componentv2_listcell_summary_item, parent, false) as ListCellSummaryItemView)

        override fun onBindViewHolder(holder: ListCellSummaryViewHolder, position: Int) {
            with(holder.itemView){
                findViewById<NoveImageView>(R.id.ico_left)
                    .applyStyle(data[position].iconLeft?.imageViewStyle)

                findViewById<NoveTextView>(R.id.txt_title).apply {
                    text = data[position].title
                }

                // Text appearance is applied after the text and takes the item's textStyle as a
                // style resource id.
                findViewById<NoveTextView>(R.id.txt_title).apply {
                    setTextAppearance(data[position].textStyle)
                }

                // Only the bottom margin is set; every item but the last gets spacing below it
                if (itemCount > 0 && itemCount - 1 > position) {
                    holder.itemView.setMargin(bottom = resources.getDimensionPixelSize(R.dimen.spacing_m))
                } else {
                    // Resetting to 0 is needed because holders are reused. With 3 items, a holder
                    // bound at position 1 gets spacing_m, and if it is later bound at position 2
                    // it must lose that spacing.
                    holder.itemView.setMargin(bottom = 0)
                }
            }
        }
        override fun getItemCount() = data.size
    }
}
