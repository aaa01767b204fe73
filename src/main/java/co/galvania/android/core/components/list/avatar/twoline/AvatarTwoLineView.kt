/*
 * Binds an AvatarTwoLineModel into a two-line row built on CoreItemView, with an optional avatar,
 * a title, a subtitle, a right icon and a label. Unlike AvatarTwoLineLabelView, it first delegates
 * to CoreItemView's bind and can replace the padding from the model. Avatar and label visibility
 * are reset on every bind, so rows start clean when they are reused.
 */
package co.galvania.android.core.components.list.avatar.twoline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class AvatarTwoLineView : CoreItemView<AvatarTwoLineModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: AvatarTwoLineModel, position: Int) {
        // The base class bind runs first, before padding or any child view is touched.
        super.bind(model, position)
        // Alternative padding is given in dp and applied evenly on all sides
        model.alternativePadding?.let { padding ->
            val dp = ScreenUtils.dp2px(context, padding).toInt()
            // The converted value is truncated to whole pixels by toInt. When alternativePadding
            // is null, setPadding is not called, so the row keeps whatever padding it already had,
            // including padding set by an earlier model.
            setPadding(dp, dp, dp, dp)
        }
        // The label starts hidden and is shown only at the end, when model.label is not null.
        findViewById<LabelView>(R.id.label).visibility = View.GONE
        // Both branches set the avatar visibility explicitly, so a recycled row cannot keep the
        // previous model's state.
        if (model.avatar != null) {
            findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.VISIBLE
            findViewById<AvatarBaseView>(R.id.avatar_base_view).bind(model.avatar)
        } else findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.GONE
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        findViewById<NoveTextView>(R.id.txt_subtitle).setText(model.subTitle, NoveTextView.BehaviorOnEmpty.GONE)
        // View.GONE goes along with the nullable iconRightStyle, matching the label variant.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRightStyle, View.GONE)
        model.label?.let {
            findViewById<LabelView>(R.id.label).bind(it)
            findViewById<LabelView>(R.id.label).visibility = View.VISIBLE
        }
    }
}
