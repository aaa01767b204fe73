package co.galvania.android.core.components.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatSpinner
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView

/**
 * Custom spinner with a title.
 */
class SpencerDropdownView : FrameLayout, IBindableView<DropdownModel> {
  /**
   * Contains the model of the View
   */
  lateinit var model: DropdownModel

  /**
   * Skips the Spinner OnItemSelected event when component is just loaded.
   */
  var skipFirstEventFire: Boolean = true

  /**
   * Spinner of the dropdown.
   */
  val spinner by lazy { findViewById<AppCompatSpinner>(R.id.spn_items) }

  /**
   * The single-argument constructor serves code; the AttributeSet variants serve XML inflation.
   */
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
  )

  override fun bind(model: DropdownModel) {
    this.model = model
    // A new adapter makes the spinner report its initial item as selected, so the flag is re-armed
    // on every bind to swallow that event.
    this.skipFirstEventFire = true

    ArrayAdapter<CharSequence>(context, R.layout.component_spinner_layout, model.listItems).let { adapter ->
      adapter.setDropDownViewResource(R.layout.component_spinner_dropdown_layout)
      findViewById<AppCompatSpinner>(R.id.spn_items).adapter = adapter
    }

    findViewById<NoveTextView>(R.id.spn_title).text = model.title

    findViewById<AppCompatSpinner>(R.id.spn_items).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the first event after bind is dropped; later ones reach the listener.
        if (skipFirstEventFire) {
          skipFirstEventFire = false
        } else {
          // position indexes into model.listItems.
          model.itemSelectedListener?.invoke(position)
        }
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
        // DO NOTHING
      }
    }
  }

  /**
   * Selects the desired item in the spinner.
   *
   * @param position the position to select the item in the spinner (index)
   */
  fun setSelected(position: Int) {
    // Clearing the flag lets the event from this programmatic selection reach itemSelectedListener
    // instead of being swallowed as the initial one.
    skipFirstEventFire = false
    findViewById<AppCompatSpinner>(R.id.spn_items).setSelection(position)
  }
}
