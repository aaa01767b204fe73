/*
 * Checks that the multi-type adapter picks each item's layout from its model's class, binds the
 * model into the inflated view, and gives clicks only to models whose enabled state allows them.
 * Each test builds the adapter from a list of layout-to-model-class pairs plus the models. It then
 * binds every position the way a RecyclerView would and makes its assertions on the returned item
 * views: their text fields, their clicks, or a footer's loading toggle.
 */
package co.galvania.android.core.data.collection

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.footers.FooterActionModel
import co.galvania.android.core.components.list.footers.FooterActionView
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemView
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemView
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.selrania.android.spencer.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiTypeBindableRecyclerViewAdapterTest {
    /**
     * The app theme is wrapped around the application so the component layouts inflate with the
     * theme attributes they use.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * Each pair links a layout resource to the model class it shows; the adapter matches a model's
     * class against these to choose its view type.
     */
    private val layouts = listOf(
        R.layout.component_twoline_listitemview to TwoLineListitemModel::class.java,
        R.layout.component_twoline_label_listitemview to TwoLineLabelListitemModel::class.java
    )

    /**
     * Walks every position: asks for its view type, creates a holder under a throwaway FrameLayout
     * parent and binds it. The item views come back in adapter order, so index 0 is the first
     * model.
     */
    private fun bindAll(adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>) =
        (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(position)).also {
                adapter.onBindViewHolder(it, position)
            }.itemView
        }

    @Test
    fun eachModelIsShownByTheLayoutRegisteredForItsClass() {
        val adapter = MultiTypeBindableRecyclerViewAdapter<ComponentModel>(context, layouts, listOf(
            TwoLineListitemModel("Anna Peeters", "Sales"),
            TwoLineLabelListitemModel("Type", "Holiday", 1)
        ))

        // The destructuring depends on that order: the first view is for the plain two-line model
        // and the second for the label model.
        val (person, label) = bindAll(adapter)

        assertTrue(person is TwoLineListitemView)
        assertEquals("Anna Peeters", person.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("Sales", person.findViewById<TextView>(R.id.txt_subtitle).text.toString())
        assertTrue(label is TwoLineLabelListitemView)
        assertEquals("Holiday", label.findViewById<TextView>(R.id.txt_description).text.toString())
    }

    @Test
    fun onlyClickableModelsGetTheirClicks() {
        val clicked = mutableListOf<String>()
        // One model per enabled state, each recording its state's name when its onClick runs, so
        // the list shows which clicks got through.
        val models = listOf(IsEnabled.ENABLED_WITH_CLICK, IsEnabled.ENABLED, IsEnabled.DISABLED).map { state ->
            TwoLineListitemModel(state.name, null).apply {
                enabled = state
                onClick = { _, _ -> clicked.add(state.name) }
            }
        }
        val adapter = MultiTypeBindableRecyclerViewAdapter<ComponentModel>(context, layouts, models)

        // Every bound view is clicked. Only the ENABLED_WITH_CLICK model is expected to record its
        // name; ENABLED and DISABLED stay silent.
        bindAll(adapter).forEach { it.performClick() }

        assertEquals(listOf("ENABLED_WITH_CLICK"), clicked)
    }

    @Test
    fun footerShowsItsTitleAgainWhenLoadingStops() {
        val adapter = MultiTypeBindableRecyclerViewAdapter<ComponentModel>(context,
            listOf(R.layout.component_footer_action_view to FooterActionModel::class.java),
            listOf(FooterActionModel("Balance: 12 days", ImageViewSource(null as ImageViewStyle?))))
        // single() fails unless the adapter yields exactly one item, here the only footer model.
        val footer = bindAll(adapter).single() as FooterActionView

        // Turning loading on and then off must leave the footer showing its title again.
        footer.showloading(true)
        footer.showloading(false)

        assertEquals("Balance: 12 days", footer.findViewById<TextView>(R.id.txt_footer_title).text.toString())
    }
}
