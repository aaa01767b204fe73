/*
 * Renders a WarningModel as a banner. The type picks the icon tint, the title text style and the
 * background drawable, and then the title, icon, padding and click callback are applied. A model
 * backgroundColor overrides the type's drawable. bind looks up txt_title, container and img_left
 * by id, so the view's layout must contain them.
 */
package co.galvania.android.core.components.warning

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class WarningView : CoreItemView<WarningModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: WarningModel, position: Int) {
        super.bind(model, position)

        // Each branch sets the tint by writing into the model's image style, so the change stays
        // on that model; a model with no image style gets no tint change.
        val backgroundDrawable: Int? = when (model.type) {
            WarningModel.TYPE.WARNING -> {
                model.ImageSource.imageViewStyle?.colorResourceId = R.color.status_2
                findViewById<NoveTextView>(R.id.txt_title).setTextAppearance(context, R.style.caption_warning)
                R.drawable.bg_warning
            }
            WarningModel.TYPE.ERROR -> {
                model.ImageSource.imageViewStyle?.colorResourceId = R.color.status_3
                findViewById<NoveTextView>(R.id.txt_title).setTextAppearance(context, R.style.caption_error)
                R.drawable.bg_error
            }
            WarningModel.TYPE.SUCCESS -> {
                model.ImageSource.imageViewStyle?.colorResourceId = R.color.status_1
                findViewById<NoveTextView>(R.id.txt_title).setTextAppearance(context, R.style.caption_success)
                R.drawable.bg_success
            }
        }

        // A non-null backgroundColor is resolved as a color resource and takes priority; the
        // type's drawable is used only when it is null, for example bg_error for an ERROR banner
        // with no color.
        model.backgroundColor?.let { color ->
            findViewById<LinearLayout>(R.id.container).setBackgroundColor(this.context.getSupportColor(color))
        } ?: backgroundDrawable?.let {
            findViewById<LinearLayout>(R.id.container).background = context.getDrawable(it)
        }

        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // With no image style, the icon is hidden using emptyVisibility, or GONE when that is
        // null; otherwise it is shown and styled with the tint chosen above.
        if (model.ImageSource.imageViewStyle == null) findViewById<ImageView>(R.id.img_left).visibility = model.ImageSource.emptyVisibility
            ?: View.GONE else {
            findViewById<ImageView>(R.id.img_left).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_left).applyStyle(model.ImageSource.imageViewStyle)
        }

        // Padding is given in dp; with the defaults, each side becomes 8 dp converted to pixels
        // for the screen density.
        setPaddingK(
            ScreenUtils.dp2px(context, model.leftPaddingDensitiyPixels).toInt(),
            ScreenUtils.dp2px(context, model.topPaddingDensitiyPixels).toInt(),
            ScreenUtils.dp2px(context, model.rightPaddingDensitiyPixels).toInt(),
            ScreenUtils.dp2px(context, model.bottomPaddingDensitiyPixels).toInt()
        )

        // The click callback receives the position passed to bind.
        setOnClickListener { model.onClick?.invoke(it, position) }
    }
}
