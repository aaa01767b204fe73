/*
 * Draws a NavigationBarModel into three child views that bind looks up by id on each call: a
 * toolbar, a title text view and a right image button. The left icon becomes the toolbar's
 * navigation icon. The left icon's click is not part of the model and is attached separately
 * through setNavigationOnClickListener.
 */
package co.galvania.android.core.componentsv2.navigationbar

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import co.selrania.android.kotlin.onClick
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.view.SpencerToolbar

class NavigationBarView : CoreItemView<NavigationBarModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The left icon and the title are replaced on every bind, so a model without a left icon
     * clears it. The background is set only when the model has a color.
     */
    override fun bind(model: NavigationBarModel, position: Int) {
        super.bind(model, position)
        val toolbar = this.findViewById<SpencerToolbar>(R.id.spencer_toolbar)
        toolbar.navigationIcon = model.iconLeft?.imageViewStyle?.imageResourceId?.let { toolbar.context.getDrawable(it) }
        // The tint is applied to the drawable that was just installed, so it must follow the line
        // above. When there is no navigation icon, the safe call does nothing.
        model.iconLeft?.imageViewStyle?.colorResourceId?.let {
            toolbar.navigationIcon?.setTint(ContextCompat.getColor(toolbar.context, it))
        }
        model.backgroundColor?.let { toolbar.setBackgroundColor(ContextCompat.getColor(toolbar.context, it)) }

        this.findViewById<NoveTextView>(R.id.txt_title).apply {
            text = model.title
            setSupportTextAppearance(this, model.titleTextStyle)
            // setLines fixes both the minimum and the maximum line count. The else branch
            // therefore resets them to 0 and Int.MAX_VALUE and clears the ellipsis, letting a
            // title that was cut on an earlier bind wrap again.
            if (model.ellipsizeTitle) {
                this.setLines(1)
                this.ellipsize = TextUtils.TruncateAt.END
            } else {
                this.minLines = 0
                this.maxLines = Int.MAX_VALUE
                this.ellipsize = null
            }
        }

        this.findViewById<AppCompatImageButton>(R.id.img_ico_right).apply {
            applyStyle(model.iconRight?.imageViewStyle)
            // The click passes the whole NavigationBarView to the model's callback, not the
            // button. With no callback, a click does nothing.
            onClick {
                model.onClickIconRight?.invoke(this@NavigationBarView)
            }
        }
    }

    /**
     * Sets the listener for the left navigation icon directly on the toolbar. A later bind does
     * not change it.
     */
    fun setNavigationOnClickListener(clickListener: View.OnClickListener) {
        this.findViewById<SpencerToolbar>(R.id.spencer_toolbar).setNavigationOnClickListener(clickListener)
    }
}
