/*
 * Shows a user's profile picture over a styled placeholder icon, inside a frame that expects the
 * child views img_user and img_placeholder. bind first resets the frame to the placeholder state.
 * When the user has a profile picture, it waits for the image view's layout and then loads the
 * picture's href through a Picasso Callback. A successful load hides the placeholder and restores
 * the image view's full alpha, removes its tint and zeroes its bottom margin; a failed load hides
 * the image view again, so the placeholder stays. applyBitmap sets a bitmap directly on the same
 * image view, apart from bind.
 */
package co.galvania.android.core.components.icons

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback

class ProfileImage : FrameLayout, IBindableView<SpencerUser> {

    /**
     * Minus 25dp converted to pixels; it is lazy because the conversion needs the view's context,
     * which is read only on first access.
     */
    private val imageOffset: Int by lazy {
        ScreenUtils.dp2px(context, -25F).toInt()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Order matters: the image view is hidden and the placeholder shown before anything else, so a
     * user whose profile_picture is null ends with only the placeholder visible.
     */
    override fun bind(model: SpencerUser) {
        findViewById<MediaImageView>(R.id.img_user).visibility = View.GONE
        loadPlaceHolder()
        val profilePicture = model.profile_picture
        if (profilePicture != null) {
            findViewById<MediaImageView>(R.id.img_user).visibility = View.VISIBLE
            // The load waits until the image view has been laid out; get_image is passed to
            // loadImage as the call name.
            findViewById<MediaImageView>(R.id.img_user).afterLayout {
                // Lookups here run on the laid-out image view itself
                findViewById<MediaImageView>(R.id.img_user).loadImage(
                    profilePicture.href,
                    object : Callback {
                        override fun onSuccess() {
                            // The placeholder is looked up from ProfileImage rather than from the
                            // image view, and the safe call skips hiding it if no such child is
                            // found.
                            this@ProfileImage.findViewById<ImageView>(R.id.img_placeholder)?.let { img_placeholder -> img_placeholder.visibility = View.GONE }
                            this@afterLayout.findViewById<MediaImageView>(R.id.img_user).alpha = 1F
                            this@afterLayout.findViewById<MediaImageView>(R.id.img_user).imageTintList = null
                            (this@afterLayout.findViewById<MediaImageView>(R.id.img_user).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
                        }

                        // On failure only the image view is hidden; the placeholder shown by
                        // loadPlaceHolder stays visible.
                        override fun onError(e: Exception) {
                            this@afterLayout.findViewById<MediaImageView>(R.id.img_user).visibility = View.GONE
                        }
                    },
                    "get_image"
                )
            }
        }
    }

    fun applyBitmap(bitmap: Bitmap?) {
        val mediaImageView = findViewById<MediaImageView>(R.id.img_user)
        // Sets the bitmap only when the image view is found and bitmap is non-null; in every other
        // case the elvis branch invokes a lambda that does nothing, so a null bitmap leaves the
        // current image in place.
        mediaImageView?.takeIf { bitmap != null }?.run { setImageBitmap(bitmap) } ?: { _: MediaImageView?, _: Bitmap? -> }.invoke(mediaImageView, bitmap)
    }

    /**
     * Shows the placeholder and styles it with the profile placeholder drawable and the
     * nav_primary color; bind calls this on every bind, before any picture is requested.
     */
    private fun loadPlaceHolder() {
        findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_placeholder).applyStyle(
            ImageViewStyle(
                R.drawable.ico_profile_placeholder,
                R.color.nav_primary,
                null,
                null,
                0.4F
            )
        )
    }
}
