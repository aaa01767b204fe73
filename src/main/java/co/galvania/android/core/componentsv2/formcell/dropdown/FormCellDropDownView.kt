/*
 * Binds a FormCellDropDownModel into a titled dropdown cell. bind shows or hides the title and
 * description, then builds the row list: an optional placeholder first, then one row per list item
 * that carries its entry. It hands these rows to MySpinnerAdapter, restores the stored selection
 * and forwards later picks back into the model and its listener. Opening and closing the spinner,
 * and setErrorState, go through updateState, which restyles the texts and then the underline
 * through updateSpinnerLine. The model is shared mutable state, because each selection writes
 * selectedEntryId back into it.
 */
package co.galvania.android.core.componentsv2.formcell.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.componentsv2.spinner.SpencerSpinner
import co.galvania.android.core.view.CoreItemView
import com.obravia.android.spencer.core.view.MediaImageView

class FormCellDropDownView : CoreItemView<FormCellDropDownModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    // child views are looked up on every access
    private val txt_title: NoveTextView get() = findViewById(R.id.txt_title)
    private val txt_description: NoveTextView get() = findViewById(R.id.txt_description)
    private val spinner: SpencerSpinner get() = findViewById(R.id.spinner)
    private val arrow_spinner: MediaImageView get() = findViewById(R.id.arrow_spinner)
    private val prg_loading: ProgressBar get() = findViewById(R.id.prg_loading)
    private val line_spinner: View get() = findViewById(R.id.line_spinner)

    /**
     * Opening and closing the spinner switch between ACTIVE and IDLE; ERROR is reached only
     * through setErrorState.
     */
    enum class SpinnerState {
        IDLE, ACTIVE, ERROR
    }

    /**
     * The position passed on selection is the adapter position, so it counts the placeholder row
     * when one exists.
     */
    interface OnItemSelectedListener {
        fun onNothingSelected(formCellDropDownView: FormCellDropDownView)
        fun onItemSelected(formCellDropDownView: FormCellDropDownView, position: Int, id: String)
    }

    override fun bind(model: FormCellDropDownModel, position: Int) {
        super.bind(model, position)

        // The title style is reset to the idle appearance on every bind in which a title is shown.
        if (model.title.isNullOrBlank()) {
            txt_title.visibility = GONE
        } else {
            txt_title.text = model.title
            txt_title.setSupportTextAppearance(R.style.paragraph_4)
            txt_title.visibility = VISIBLE
        }

        if (model.description.isNullOrBlank()) {
            txt_description.visibility = GONE
        } else {
            txt_description.text = model.description
            txt_description.visibility = VISIBLE
        }

        // Indexes in this list are the spinner and adapter positions, so lookups and the listener
        // below can index it directly.
        val mdl = ArrayList<ListCellBasicModel>()

        // if there is a placeholder, we populate the first entry slot
        model.placeholderText?.let {
            mdl.add(0, ListCellBasicModel(it))
        }

        // here we map all entries to show in the list.
        // every item must have the corresponding data object attached
        // to be able to return a proper value while onItemSelected is called
        mdl.addAll(model.listItems.map {
            ListCellBasicModel(it.text).apply {
                datamodel = it
            }
        })

        // The flag tells the adapter that position 0 is the placeholder, so that row is drawn with
        // the hint style.
        val mAdapter = MySpinnerAdapter(context, mdl, model.placeholderText != null)

        spinner.let {
            it.adapter = mAdapter
        }

        // Example: with placeholder "Choose" and entries a and b, mdl is [Choose, a, b], and a
        // stored id "b" gives index 2.
        model.selectedEntryId?.let {
            val index = mdl.indexOfFirst { entry ->
                if (entry.datamodel is DropDownEntry) {
                    (entry.datamodel as DropDownEntry).id == it
                } else false
            }
            // If the stored id matches no entry, or none is stored, the spinner keeps its default
            // selection.
            if (index >= 0) {
                spinner.setSelection(index)
            }
        }

        // The listener captures this bind's model and mdl; a later bind replaces it with one tied
        // to the new rows.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
                model.onItemSelectedListener?.onNothingSelected(this@FormCellDropDownView)
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The placeholder row is not given a DropDownEntry here, so picking it yields null
                // and clears selectedEntryId.
                val entry = mdl[position].datamodel as? DropDownEntry
                model.selectedEntryId = entry?.id

                // A non-null id is forwarded to the model's listener; otherwise the local
                // onNothingSelected runs, so picking the placeholder reports nothing selected.
                model.selectedEntryId?.let {
                    model.onItemSelectedListener?.onItemSelected(
                        this@FormCellDropDownView,
                        position,
                        model.selectedEntryId!!
                    )
                } ?: onNothingSelected(parent)
            }
        }

        // Closing the dropdown returns to IDLE, which also clears any error styling that
        // setErrorState applied.
        spinner.setSpinnerEventsListener(object : SpencerSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened(spinner: AppCompatSpinner) {
                updateState(SpinnerState.ACTIVE)
            }

            override fun onSpinnerClosed(spinner: AppCompatSpinner) {
                updateState(SpinnerState.IDLE)
            }
        })

        // set spinner enabled depending on the data model
        if (model.isEnabled == IsEnabled.DISABLED)
            // DISABLED turns the spinner off whether or not the model is loading; in any other
            // case it is enabled only while not loading.
            spinner.isEnabled = false
        else
            spinner.isEnabled = !model.loading

        // While loading, the progress bar replaces the arrow. Otherwise the progress bar is
        // INVISIBLE, so it keeps its space, while the arrow is GONE during loading.
        arrow_spinner.visibility = if (model.loading) GONE else VISIBLE
        prg_loading.visibility = if (model.loading) VISIBLE else INVISIBLE
    }

    /**
     * Restyles the texts first, then the underline, so both always reflect the same state.
     */
    private fun updateState(newState: SpinnerState) {
        when (newState) {
            SpinnerState.IDLE -> {
                txt_title.setSupportTextAppearance(R.style.paragraph_4)
                txt_description.setSupportTextAppearance(R.style.caption)
            }

            SpinnerState.ACTIVE -> {
                txt_title.setSupportTextAppearance(R.style.paragraph_4_highlight)
                txt_description.setSupportTextAppearance(R.style.caption)
            }

            // ERROR is the only state that also changes the description style.
            SpinnerState.ERROR -> {
                txt_title.setSupportTextAppearance(R.style.paragraph_4_error)
                txt_description.setSupportTextAppearance(R.style.caption_error)
            }
        }
        updateSpinnerLine(newState)
    }

    private fun updateSpinnerLine(state: SpinnerState) {
        // update spinner line background and thickness according to state
        val layoutParams = line_spinner.layoutParams
        when (state) {
            SpinnerState.IDLE -> {
                // The dp value is converted to pixels and truncated by toInt; the line is 1dp when
                // idle and 2dp when active or in error.
                layoutParams.height = ScreenUtils.dp2px(context, 1f).toInt()
                line_spinner.setBackgroundColor(ContextCompat.getColor(context, R.color.controls))
            }

            SpinnerState.ACTIVE -> {
                layoutParams.height = ScreenUtils.dp2px(context, 2f).toInt()
                line_spinner.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.controls_active
                    )
                )
            }
            SpinnerState.ERROR -> {
                layoutParams.height = ScreenUtils.dp2px(context, 2f).toInt()
                line_spinner.setBackgroundColor(ContextCompat.getColor(context, R.color.status_3))
            }
        }
        // Assigning the layout params back applies the height change, because setLayoutParams
        // requests a new layout.
        line_spinner.layoutParams = layoutParams
    }

    /**
     * Passing false always returns to IDLE, even while the dropdown is open.
     */
    fun setErrorState(error: Boolean) {
        updateState(if (error) SpinnerState.ERROR else SpinnerState.IDLE)
    }

}
