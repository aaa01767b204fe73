/*
 * Shows a page header with a title, a styled right icon and either an avatar list or one detailed
 * avatar. bind applies the isEnabled state as alpha and background, hides both avatar children,
 * fills the title and icon, then reveals the child that matches the avatar count. Clicks on the
 * avatar list are passed on to this header's own click handling.
 */
package co.galvania.android.core.components.list.header.pageheader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.singleline.AvatarSingleLineFullModel
import co.galvania.android.core.components.list.avatar.singleline.AvatarSingleLineFullView
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineView
import co.galvania.android.core.view.ImageView.applyStyle

import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import org.koin.core.KoinComponent
import org.koin.core.inject

class PageHeaderAvatarView : LinearLayout, IBindableView<PageHeaderAvatarModel>, KoinComponent {
    /**
     * Koin resolves this lazily on first access, not at construction.
     */
    val spencerUriBuilder : SpencerUriBuilder by inject()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: PageHeaderAvatarModel) {
        // Disabled dims the whole header to 30 percent opacity over the same neutral background as
        // enabled; the clickable state uses a ripple drawable instead.
        when(model.isEnabled) {
            IsEnabled.DISABLED -> {
                alpha = 0.3F
                setBackgroundColor(getSupportColor(context, R.color.neutral_6))
            }
            IsEnabled.ENABLED -> {
                alpha = 1.0F
                setBackgroundColor(getSupportColor(context, R.color.neutral_6))
            }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0F
                setBackgroundResource(R.drawable.ripple_white)
            }
        }

        // Both avatar children are hidden on every bind, so a rebind with fewer avatars does not
        // leave the earlier one showing.
        findViewById<AvatarSingleLineFullView>(R.id.lst_avatars).visibility = View.GONE
        findViewById<AvatarTwoLineView>(R.id.avatar_detail).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        findViewById<ImageView>(R.id.img_icon).applyStyle(model.iconRightStyle)

        // For example, three avatars show the single-line list and keep the detail hidden, one
        // avatar shows only the two-line detail, and an empty list leaves both hidden with just
        // the title and icon.
        if (model.avatars.size > 1) {
            findViewById<AvatarSingleLineFullView>(R.id.lst_avatars).visibility = View.VISIBLE
            findViewById<AvatarSingleLineFullView>(R.id.lst_avatars).bind(
                AvatarSingleLineFullModel(
                    model.avatars,
                    true
                )
            )
            // callOnClick runs the listener set on this header, so a tap on the list acts like a
            // tap on the header.
            findViewById<AvatarSingleLineFullView>(R.id.lst_avatars).onClick { callOnClick() }
        } else if (model.avatars.size == 1) {
            findViewById<AvatarTwoLineView>(R.id.avatar_detail).bind(model.avatars.first(), 0)
            findViewById<AvatarTwoLineView>(R.id.avatar_detail).visibility = View.VISIBLE
        }
    }
}
