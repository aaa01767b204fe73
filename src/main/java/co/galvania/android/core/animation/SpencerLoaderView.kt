/*
 * Shows a looping Lottie spinner whose asset is chosen from the type XML attribute during
 * construction and loaded once inflation finishes. Playback follows the view's state. It starts
 * when the view becomes visible or is attached while visible, and it pauses when the view is
 * hidden or detached. The asset name is set only by loadAttributes, so it stays null for a view
 * built from a Context alone.
 */
package co.galvania.android.core.animation

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.spencer.core.R
import com.airbnb.lottie.LottieAnimationView

class SpencerLoaderView : LottieAnimationView {

    private var animationAssetFileName: String? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context!!, attrs!!)
    }

    private fun loadAttributes(ctx: Context, attrs: AttributeSet) {
        ctx.theme.obtainStyledAttributes(attrs, R.styleable.SpencerLoaderView, 0, 0).apply {

            try {
                animationAssetFileName = getString(R.styleable.SpencerLoaderView_type)

                // Only the value "1" selects the light spinner; any other value, including a
                // missing attribute, selects the dark one.
                animationAssetFileName = when (animationAssetFileName) {
                    "1" -> "ani_spinner_light.json"
                    else -> "ani_spinner_dark.json"
                }

            } finally {
                // Returns the TypedArray to the system even if reading the attribute throws.
                recycle()
            }

        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        loadAnimator()
    }

    private fun loadAnimator() {
        setAnimation(animationAssetFileName)
        enableMergePathsForKitKatAndAbove(true)
        // Loops forever, restarting from the first frame on each cycle.
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        if (visibility != View.VISIBLE) {
            stopAnimation()
        } else {
            startAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (visibility == View.VISIBLE) {
            startAnimation()
        }
    }

    fun startAnimation() {
        playAnimation()
    }

    fun stopAnimation() {
        pauseAnimation()
    }

}
