/*
 * Binds an icon avatar. It makes itself visible, styles the icon image from the model's source (a
 * null source gives a null style), and shows or hides the indicator image.
 */
package co.galvania.android.core.components.list.avatar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.list.avatar.model.AvatarIconModel
import co.galvania.android.core.view.ImageView.applyStyle

class AvatarIconView : ConstraintLayout, IBindableView<AvatarIconModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: AvatarIconModel) {
        // Reset on each bind so the view does not depend on the state left by an earlier bind.
        visibility = View.VISIBLE
        findViewById<ImageView>(R.id.avatar_icon_img_avatar).applyStyle(model.source?.imageViewStyle)

        // GONE rather than INVISIBLE, so a hidden indicator takes no space in the layout.
        findViewById<ImageView>(R.id.avatar_icon_indicator).visibility = when {
            model.hasIndicator -> View.VISIBLE
            else -> View.GONE
        }
    }
}
