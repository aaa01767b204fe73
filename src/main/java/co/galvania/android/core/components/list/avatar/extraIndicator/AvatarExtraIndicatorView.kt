/*
 * Shows how many avatars go unshown, as one line of text that is rebuilt on every bind.
 */
package co.galvania.android.core.components.list.avatar.extraIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R

/**
 * Root of component_avatar_extra_indicator_view: txt_avatar shows how many more avatars there are,
 * as "+3".
 */
class AvatarExtraIndicatorView : FrameLayout, IBindableView<AvatarExtraIndicatorModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: AvatarExtraIndicatorModel) {
        // The plus sign is always prepended, so an extraCount of 0 shows "+0".
        findViewById<TextView>(R.id.txt_avatar).text = "+${model.extraCount}"
    }
}
