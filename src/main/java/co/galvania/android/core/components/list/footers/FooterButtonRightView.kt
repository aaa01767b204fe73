/*
 * Binds up to two footer buttons from a model and lets callers attach a click listener to each
 * one. bind hides both buttons first and then shows only those whose text is non-null. The
 * listener setters work on the same views but apart from bind, so they can be called before or
 * after it.
 */
package co.galvania.android.core.components.list.footers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton

/**
 * A neutral footer view with only a confirm and cancel button.
 *
 * Each should be visible only when the corresponding data is not null.
 */
class FooterButtonRightView : LinearLayout, IBindableView<FooterButtonRightModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: FooterButtonRightModel) {
        // Hiding first matters when a view is bound again. For example, binding ("OK", "Cancel")
        // and then ("OK", null) leaves the cancel button gone instead of still showing "Cancel".
        findViewById<NoveButton>(R.id.btn_cancel).visibility = View.GONE
        findViewById<NoveButton>(R.id.btn_accept).visibility = View.GONE

        // An empty string is not null, so it still shows the button with no text.
        model.buttonConfirmText?.let {
            findViewById<NoveButton>(R.id.btn_accept).text = it
            findViewById<NoveButton>(R.id.btn_accept).visibility = View.VISIBLE
        }
        model.buttonCancelText?.let {
            findViewById<NoveButton>(R.id.btn_cancel).text = it
            findViewById<NoveButton>(R.id.btn_cancel).visibility = View.VISIBLE
        }
    }

    /**
     * bind only changes text and visibility, so a listener set here stays in place across later
     * binds.
     */
    fun setOnClickAcceptListener(onClickListener: View.OnClickListener) {
        findViewById<NoveButton>(R.id.btn_accept).setOnClickListener(onClickListener)
    }

    fun setOnClickCancelListener(onClickListener: View.OnClickListener) {
        findViewById<NoveButton>(R.id.btn_cancel).setOnClickListener(onClickListener)
    }
}
