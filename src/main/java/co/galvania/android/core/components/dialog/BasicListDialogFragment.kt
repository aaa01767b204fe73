/*
 * Shows a dialog with a title, an optional subtitle and a vertical list of component models that
 * can switch between a short preview and the full list. Title, subtitle and preview count travel
 * in the fragment arguments, while items and the selection callback are plain properties set on
 * the instance. onViewCreated fills the header and list through loadData, which ends in showLess,
 * and then wires the listeners. showMore and showLess swap the adapter's collection and then call
 * updateBtnMoreLess to relabel and rebind the toggle button.
 */
package co.galvania.android.core.components.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.utils.MathUtils

import org.koin.android.ext.android.inject

class BasicListDialogFragment : SpencerDialogFragment() {

    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()

    companion object {

        const val KEY_TITLE = "title"
        const val KEY_SUBTITLE = "subtitle"
        const val KEY_INITIAL_LIST_COUNT = "preview_count"

        // The subtitle key is written only when subTitle is non-null, so the subTitle property
        // later reads null. Items are kept only on the instance, not in the bundle.
        fun instance(title: String, subTitle: String?, items: List<ComponentModel>, previewCount: Int): BasicListDialogFragment =
            BasicListDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(KEY_TITLE, title)
                subTitle?.let {
                    bundle.putString(KEY_SUBTITLE, subTitle)
                }
                bundle.putInt(KEY_INITIAL_LIST_COUNT, previewCount)
                this.items = items
                this.arguments = bundle
            }
    }

    var items: List<ComponentModel>? = null

    private val title: String by lazy {
        // Both `!!` operators throw if the arguments or the title are missing, so the fragment
        // must be built through instance.
        arguments!!.getString(KEY_TITLE)!!
    }

    private val subTitle: String? by lazy {
        arguments!!.getString(KEY_SUBTITLE)
    }

    private val previewCount: Int by lazy {
        arguments!!.getInt(KEY_INITIAL_LIST_COUNT)
    }

    /**
     * The adapter is lazy, so it is first created in onViewCreated, when context is available for
     * `context!!`.
     */
    private val adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(context!!, ComponentLibrary.listComponents, null)
    }

    var itemSelectedListener: ((Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
        loadListeners()
    }

    private fun loadListeners() {
        requireView().findViewById<NoveButton>(R.id.btn_cancel).onClick {
            (context as? CoreActivity)?.apply {

            }
            dismiss()
        }

        // Position i indexes adapter.collection. Because the preview is a sublist starting at 0, a
        // preview position equals the same position in items.
        adapter.setItemClickListener { view, i ->
            adapter.collection?.get(i)?.apply {
                // Only ENABLED and ENABLED_WITH_CLICK rows reach itemSelectedListener. Taps on
                // rows in any other state are ignored.
                when(this.isEnabled) {
                    IsEnabled.ENABLED,
                    IsEnabled.ENABLED_WITH_CLICK -> {
                        itemSelectedListener?.invoke(i)
                    }
                    else ->
                        // Nothing
                        Unit
                }
            }
        }
    }

    private fun loadData() {
        requireView().findViewById<NoveTextView>(R.id.txt_title).text = title
        // An absent subtitle becomes an empty string, and the GONE behaviour is passed for that
        // empty case.
        requireView().findViewById<NoveTextView>(R.id.txt_subtitle).setText(subTitle ?: "", NoveTextView.BehaviorOnEmpty.GONE)

        requireView().findViewById<RecyclerView>(R.id.lst_items).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.lst_items).adapter = adapter

        showLess()
    }

    private fun showMore() {
        // The adapter gets the same list reference as items.
        adapter.collection = items
        adapter.notifyDataSetChanged()
        updateBtnMoreLess()
    }

    private fun showLess() {
        // With null or empty items, the adapter collection stays unset and the toggle button is
        // left unchanged.
        if (items == null || items!!.isEmpty())
            return
        items?.let {
            val constrainedToPreviewCount = MathUtils.constrain(it.size, 0, previewCount)
            // For example, 10 items with a constrained count of 3 yield items 0 to 2.
            val capItems = it.subList(0, constrainedToPreviewCount)
            adapter.collection = capItems
            adapter.notifyDataSetChanged()

            updateBtnMoreLess()
        }
    }

    private fun updateBtnMoreLess() {
        items ?: return
        // A null adapter collection counts as 0 shown rows. For example, 10 items with 3 shown
        // means 10 > 3, so the button offers "show all" and binds showMore.
        if (items!!.size > (adapter.collection?.size ?: 0)) {
            requireView().findViewById<NoveButton>(R.id.btn_show_more_less).text = getString(R.string.core_general_showall)
            requireView().findViewById<NoveButton>(R.id.btn_show_more_less).onClick {
                (context as? CoreActivity)?.apply {

                }
                showMore()
            }
        } else {
            requireView().findViewById<NoveButton>(R.id.btn_show_more_less).text = getString(R.string.core_general_showless)
            requireView().findViewById<NoveButton>(R.id.btn_show_more_less).onClick {
                (context as? CoreActivity)?.apply {

                }
                showLess()
            }
        }
        // The button is made visible first, so an earlier GONE does not carry over into the next
        // update.
        requireView().findViewById<NoveButton>(R.id.btn_show_more_less).visibility = View.VISIBLE
        // The toggle is hidden when all items fit within previewCount.
        if (items!!.size <= previewCount) {
            requireView().findViewById<NoveButton>(R.id.btn_show_more_less).visibility = View.GONE
        }
    }
}
