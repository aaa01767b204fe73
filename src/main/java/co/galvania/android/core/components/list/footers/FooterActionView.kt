/*
 * Shows a footer row with a title and a right icon, and can swap the title for an animated loading
 * text. bind stores the title and fills both views. onFinishInflate reads the loading string, so
 * showloading(true) must come after inflation. While loading, scheduleNextFrame posts itself again
 * every 300 ms and cycles zero to three dots. stopAnimation clears the flag so the chain ends,
 * then puts the bound title back.
 */
package co.galvania.android.core.components.list.footers

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.ImageView.applyStyle

class FooterActionView : LinearLayout, IBindableView<FooterActionModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Highest number of dots shown; the counter wraps to zero once it passes this value.
     */
    private val ANIMATION_MAX_LENGTH_DOTS: Int = 3
    private val ANIMATION_PAUSE_MS: Long = 300
    private lateinit var loadingText: String
    private var animationCounter = 0
    private var animationRunning = false
    /**
     * Stays null until bind runs; while null, stopping the animation leaves the loading text in
     * place.
     */
    private var boundTitle: String? = null

    override fun bind(model: FooterActionModel) {
        boundTitle = model.title
        findViewById<NoveTextView>(R.id.txt_footer_title).setText(model.title)
        findViewById<ImageView>(R.id.img_right).applyStyle(model.iconRight.imageViewStyle, model.iconRight.emptyVisibility)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        loadingText = resources.getString(R.string.core_general_loading)
    }

    fun showloading(show: Boolean) {
        when (show) {
            true -> startAnimation()
            false -> stopAnimation()
        }
    }

    fun isLoading(): Boolean {
        return animationRunning
    }

    private fun startAnimation() {
        // This guard stops a second call from starting a second chain of posted frames, which
        // would make the dots advance twice as fast.
        if (animationRunning) return
        animationRunning = true
        animationCounter = 0
        scheduleNextFrame()
    }

    /**
     * The counter is read and then advanced. It goes 0, 1, 2, 3, so the text shows no dots, then
     * one, two and three dots, 300 ms apart. When it reaches 4 it is reset to 0, and the cycle
     * repeats.
     */
    fun scheduleNextFrame() {
        if (animationRunning) {
            val dots: String = ".".repeat(animationCounter)
            this@FooterActionView.animationCounter++
            findViewById<NoveTextView>(R.id.txt_footer_title).text = loadingText + dots
            if (animationCounter > ANIMATION_MAX_LENGTH_DOTS) {
                animationCounter = 0
            }
            // Each frame posts the next one. Once animationRunning is false, the next posted frame
            // does nothing and posts nothing, which ends the loop.
            postDelayed({ scheduleNextFrame() }, ANIMATION_PAUSE_MS)
        }
    }

    private fun stopAnimation() {
        // The bound title takes back the place of the loading text.
        if (animationRunning) boundTitle?.let { findViewById<NoveTextView>(R.id.txt_footer_title).text = it }
        animationRunning = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping on detach ends the posted loop, so no frames keep updating a view that is off
        // screen.
        stopAnimation()
    }
}
