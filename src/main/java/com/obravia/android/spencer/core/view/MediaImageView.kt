/*
 * Loads a remote image into itself through the injected SpencerPicasso, center-cropped to fit, and
 * plays a saturation animation when the load seems to have come from the network. Time is measured
 * from the loadImage call, and a load finishing within 70 ms is treated as cached and shown
 * without animation. The built request is only started inside afterLayout; its outcome is stored
 * for isImageLoaded and then forwarded to the caller's callback. Any pending request is cancelled
 * when the view is detached.
 */
package com.obravia.android.spencer.core.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.ui.widget.NoveImageView
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import com.obravia.android.spencer.core.animation.AlphaSatColorMatrixEvaluator
import com.squareup.picasso.Callback
import org.koin.core.KoinComponent
import org.koin.core.inject

class MediaImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NoveImageView(context, attrs, defStyle), KoinComponent {
    private var mStartLoadingImageTimestamp: Long = 0
    private var imageLoadedSuccessfully = false
    private val mPicasso: SpencerPicasso by inject()
    private var placeholder: Int? = null

    @JvmOverloads
    fun loadImage(imageUrl: String, callback: Callback, apiCallName: String = "") {
        // Taken before afterLayout, so time spent waiting for layout counts toward the elapsed
        // time checked in fromCache.
        mStartLoadingImageTimestamp = System.currentTimeMillis()
        var creator = mPicasso.load(imageUrl, apiCallName).fit()
        placeholder?.let { idRes ->
            creator = creator.placeholder(idRes)
        }

        afterLayout {
            creator
                    .noFade()
                    .centerCrop()
                    .into(this, object : Callback {
                        override fun onSuccess() {
                            imageLoadedSuccessfully = true
                            // For example, success after 40 ms counts as cached and is shown at
                            // once, while success after 300 ms is animated.
                            if (!fromCache()) animateSaturation()
                            callback.onSuccess()
                        }

                        override fun onError(e: Exception) {
                            imageLoadedSuccessfully = false
                            callback.onError(e)
                        }
                    })
        }
    }

    val isImageLoaded: Boolean
        get() = imageLoadedSuccessfully

    private fun fromCache(): Boolean {
        // Strict less-than: a load taking exactly 70 ms is treated as a network load.
        return System.currentTimeMillis() - mStartLoadingImageTimestamp < IS_CACHE_THRESSHOLD_MS
    }

    private fun animateSaturation() {
        if (drawable == null) return

        val colorEvaluator = AlphaSatColorMatrixEvaluator()
        val drawableColorMatrix = AlphaSatColorMatrixEvaluator.AnimateColorMatrixColorFilter(colorEvaluator.colorMatrix)

        // The evaluator produces the intermediate matrices and sets colorMatrix on the wrapper;
        // the update listener then copies the filter onto the drawable.
        val anim = ObjectAnimator.ofObject(drawableColorMatrix, "colorMatrix", colorEvaluator, colorEvaluator.colorMatrix)
        anim.addUpdateListener {
            // The drawable is checked again on each frame because it can be cleared while the
            // animation runs.
            if (drawable != null) (drawable as Drawable).colorFilter = drawableColorMatrix.getColorFilter()
        }
        anim.setDuration(680)
        anim.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops a late Picasso result from being applied to a view that has left
        // the window.
        mPicasso.cancelRequest(this)
    }

    companion object {
        private const val IS_CACHE_THRESSHOLD_MS: Long = 70
    }
}
