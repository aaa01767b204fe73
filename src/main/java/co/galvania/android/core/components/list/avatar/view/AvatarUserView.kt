/*
 * Binds an avatar model to a view that layers a remote image over a text avatar, and turns a tap
 * into navigation to the user detail screen. Each bind first resets visibility and styles the
 * text. It then either hides the image or starts an asynchronous load, whose callback hides the
 * text on success or hides the image on failure. A generation counter shared by bind and those
 * callbacks makes results from an earlier bind do nothing once the view has been bound again.
 */
package co.galvania.android.core.components.list.avatar.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.user.detail.UserDetailActivity
import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback

class AvatarUserView : MaskableLayout, IBindableView<AvatarUserModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Counts binds, and each load callback keeps the value from its own bind. For example, a
     * callback from bind 3 that arrives after bind 4 compares 3 with 4 and returns without
     * touching the views.
     */
    private var bindGeneration = 0

    override fun bind(model: AvatarUserModel) {
        val generation = ++bindGeneration
        // Visibility is restored here because an earlier bind, or its callbacks, may have hidden
        // the image or the text on this same view instance.
        visibility = View.VISIBLE
        findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.VISIBLE
        findViewById<NoveTextView>(R.id.txt_avatar).visibility = View.VISIBLE

        findViewById<NoveTextView>(R.id.txt_avatar).setSupportTextAppearance(model.textStyle)
        findViewById<NoveTextView>(R.id.txt_avatar).setBackgroundColor(context.getSupportColor(model.backgroundColorId))
        // A null text is passed as an empty string, together with the GONE empty behaviour.
        findViewById<NoveTextView>(R.id.txt_avatar).setText(model.text?.toString() ?: "", NoveTextView.BehaviorOnEmpty.GONE)

        // A missing source and a null or empty URI both end the same way, with only the text
        // avatar left showing.
        if (model.source == null) {
            findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.GONE
        } else if (model.source?.imageUri.isNullOrEmpty()) {
            findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.GONE
        } else {
            // The text avatar stays visible as a fallback until the image has loaded
            findViewById<MediaImageView>(R.id.img_avatar_online).loadImage(
                model.source?.imageUri!!,
                object : Callback {
                    override fun onSuccess() {
                        if (generation != bindGeneration) return
                        findViewById<NoveTextView>(R.id.txt_avatar).visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        if (generation != bindGeneration) return
                        findViewById<MediaImageView>(R.id.img_avatar_online).visibility = View.GONE
                    }
                },
                model.source?.apiCallName ?: ""
            )
        }

        // A blank UUID clears any click handler left from an earlier bind.
        if (model.spencerUUID.isNullOrBlank()) {
            setOnClickListener(null)
            return
        } else {
            // The listener captures this model's UUID, so each bind replaces the handler from the
            // last one.
            setOnClickListener {
                openUserdetail(model.spencerUUID)
            }
        }
    }

    private fun openUserdetail(spencerUser: String) {

        // Navigation happens only when the view's context is itself an Activity; with any other
        // context the tap does nothing.
        val activity: Activity? = if (context is Activity) context as Activity else null
        activity?.run {
            startActivity(
                UserDetailActivity.createIntent(
                    this,
                    spencerUser,
                    SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
                )
            )
        }
    }
}
