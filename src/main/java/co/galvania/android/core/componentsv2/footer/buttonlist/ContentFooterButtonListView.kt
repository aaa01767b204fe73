package co.galvania.android.core.componentsv2.footer.buttonlist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.util.setMargin
import co.galvania.android.core.componentsv2.button.ButtonView
import co.galvania.android.core.view.CoreItemView

/**
 * ContentFooterButtonListView is a container for a list of buttons in the footer of a screen.
 *
 * It creates the button views embeds them into a layout. Provides a way to align the buttons vertically by using the [stacked] property of [ContentFooterButtonListModel]
 *
 */
class ContentFooterButtonListView : CoreItemView<ContentFooterButtonListModel> {
    /**
     * Constructor used when creating ContentFooterButtonListView programmatically
     *
     * @property context: Context
     */
    constructor(context: Context) : super(context)

    /**
     * Constructor used when inflating ContentFooterButtonListView from code
     *
     * @property context: Context
     * @property attrs: Attributes
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor used when inflating ContentFooterButtonListView from code
     *
     * @property context: Context
     * @property attrs: Attributes
     * @property defStyleAttr: Int
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Constructor used when inflating ContentFooterButtonListView from code with defStyleAttr and defStyleRes
     *
     * @property context: Context
     * @property attrs: Attributes
     * @property defStyleAttr: Int
     * @property defStyleRes: Int
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Every bind throws away and inflates all the buttons again.
     */
    override fun bind(model: ContentFooterButtonListModel, position: Int) {
        super.bind(model, position)
        val inflater = LayoutInflater.from(context)
        val buttonLayout = findViewById<LinearLayout>(R.id.button_layout)
        buttonLayout.apply {
            // Cleared so that a rebind does not keep the buttons from the previous model.
            removeAllViews()
            // Stacked buttons go in a column, otherwise in a row.
            orientation = if (model.stacked) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        }
        // Each button is bound with its list index; an empty list leaves the layout empty.
        repeat(model.buttonList.size) {
            // Not attached on inflate, so that margins are set before the view is added below; the
            // cast expects the layout root to be a ButtonView.
            val buttonView = inflater.inflate(R.layout.componentv2_button, buttonLayout, false) as ButtonView
            buttonView.apply {
                bind(model.buttonList[it], it)
                // Every button gets the same spacing_m margin value.
                setMargin(buttonLayout.resources.getDimension(R.dimen.spacing_m).toInt())
                buttonLayout.addView(this)
            }
        }
    }
}
