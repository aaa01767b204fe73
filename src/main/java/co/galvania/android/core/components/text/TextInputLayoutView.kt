/*
 * Shows a TextInputLayoutModel in a list item and keeps the model's text in step with what the
 * user types. bind stores the model and loads its text, input type and hint while the watcher is
 * detached, then reattaches the watcher. After that, the watcher writes each edit back into the
 * current model and calls the model's callback.
 */
package co.galvania.android.core.components.text

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.ui.widget.NoveTextInputLayout
import co.galvania.android.core.components.core.PaddingModel

class TextInputLayoutView : NoveTextInputLayout, IBindableListViewItem<TextInputLayoutModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var model: TextInputLayoutModel

    override fun bind(model: TextInputLayoutModel, pos: Int) {
        this.model = model

        // Detaching first keeps setText from firing the watcher, which would write back into the
        // model and call its callback for a change the user did not make.
        editText?.removeTextChangedListener(textChangeListener)
        editText?.setText(model.text)
        editText?.setInputType(model.inputType)
        hint = model.hint
        editText?.addTextChangedListener(textChangeListener)

        model.imeOptions?.let {
            editText?.imeOptions = it
        }

        // Padding values are in dp and are converted to pixels for this screen; when there is no
        // padding model, the view keeps its current padding.
        model.paddingModel?.let {
            loadPadding(it)
        }
    }

    private val textChangeListener = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            model.text = editText?.text.toString()
            model.textUpdatedListener?.invoke(model)
        }
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }

    private fun loadPadding(paddingModel: PaddingModel) {
        setPadding(
            ScreenUtils.dp2px(
                this.context, paddingModel.leftDp
            ).toInt(),
            ScreenUtils.dp2px(
                this.context, paddingModel.topDp
            ).toInt(),
            ScreenUtils.dp2px(
                this.context, paddingModel.rightDp
            ).toInt(),
            ScreenUtils.dp2px(
                this.context, paddingModel.botDp
            ).toInt()
        )
    }
}
