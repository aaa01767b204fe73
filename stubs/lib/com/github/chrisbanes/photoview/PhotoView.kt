/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which is not served on Maven Central:
 * only the members the app calls. An ImageView that fits its picture in the centre and lets the
 * user zoom it (pinch, double tap), pan it while zoomed and tap on it.
 */
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a picture in an ImageView through two matrices: the base one fits the drawable centred in
 * the padded view, and the supplementary one holds the user's zoom and pan. Every change joins the
 * two, pulls the picture back on screen and sets the result as the image matrix. Touches go to a
 * pinch detector and a gesture detector. A new drawable or a change of size resets the zoom.
 * Unlike PhotoView, this stub has no fling and no animation, so every zoom jumps at once.
 */
fun interface OnScaleChangedListener {
    fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float)
}

fun interface OnPhotoTapListener {
    /** [x] and [y] are the tap's place on the picture, from 0 to 1. */
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private var photoAttacher: PhotoViewAttacher? = PhotoViewAttacher(this)
    val attacher: PhotoViewAttacher get() = photoAttacher!!

    val scale: Float get() = attacher.scale
    val minimumScale: Float get() = attacher.minimumScale
    val mediumScale: Float get() = attacher.mediumScale
    val maximumScale: Float get() = attacher.maximumScale

    fun setOnScaleChangeListener(listener: OnScaleChangedListener) { attacher.onScaleChangeListener = listener }
    fun setOnPhotoTapListener(listener: OnPhotoTapListener) { attacher.onPhotoTapListener = listener }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Called by the super constructor too, before the attacher exists.
        photoAttacher?.update()
    }
}

class PhotoViewAttacher(private val imageView: ImageView) : View.OnTouchListener, View.OnLayoutChangeListener {
    var minimumScale = 1f
    var mediumScale = 1.75f
    var maximumScale = 3f
    var onScaleChangeListener: OnScaleChangedListener? = null
    var onPhotoTapListener: OnPhotoTapListener? = null

    private val baseMatrix = Matrix()
    private val suppMatrix = Matrix()
    private val values = FloatArray(9)

    val scale: Float get() = suppMatrix.getValues(values).let { values[Matrix.MSCALE_X] }

    private val scaleDetector = ScaleGestureDetector(imageView.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (detector.scaleFactor.isNaN() || detector.scaleFactor.isInfinite()) return false
            imageView.parent?.requestDisallowInterceptTouchEvent(true)
            setScale(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(imageView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scaleDetector.isInProgress) return false
            suppMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // This stub only toggles between the medium and minimum scale, whereas PhotoView steps
            // from minimum to medium to maximum and then back to minimum.
            setScale(if (scale < mediumScale) mediumScale else minimumScale, e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val rect = displayRect() ?: return false
            if (!rect.contains(e.x, e.y)) return false
            onPhotoTapListener?.onPhotoTap(imageView, (e.x - rect.left) / rect.width(), (e.y - rect.top) / rect.height())
            return true
        }
    })

    init {
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setOnTouchListener(this)
        imageView.addOnLayoutChangeListener(this)
    }

    /** Zooms to [scale] around the view's centre; the change is applied at once. */
    fun setScale(scale: Float, animate: Boolean) = setScale(scale, imageView.width / 2f, imageView.height / 2f)

    private fun setScale(target: Float, focusX: Float, focusY: Float) {
        val factor = target.coerceIn(minimumScale, maximumScale) / scale
        suppMatrix.postScale(factor, factor, focusX, focusY)
        applyMatrix()
        onScaleChangeListener?.onScaleChange(factor, focusX, focusY)
    }

    /** Fits the current picture in the centre of the view, unzoomed. */
    fun update() {
        val drawable = imageView.drawable
        val width = (imageView.width - imageView.paddingLeft - imageView.paddingRight).toFloat()
        val height = (imageView.height - imageView.paddingTop - imageView.paddingBottom).toFloat()
        baseMatrix.reset()
        if (drawable != null && width > 0 && height > 0 && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width, height), Matrix.ScaleToFit.CENTER)
        }
        suppMatrix.reset()
        applyMatrix()
    }

    private fun displayRect(): RectF? {
        val drawable = imageView.drawable ?: return null
        return RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            .also { Matrix(baseMatrix).apply { postConcat(suppMatrix) }.mapRect(it) }
    }

    /** Keeps the picture on screen (centred where it is smaller than the view) and shows it. */
    private fun applyMatrix() {
        displayRect()?.let { rect ->
            val dx = bound(rect.left, rect.right, imageView.width.toFloat())
            val dy = bound(rect.top, rect.bottom, imageView.height.toFloat())
            suppMatrix.postTranslate(dx, dy)
        }
        imageView.imageMatrix = Matrix(baseMatrix).apply { postConcat(suppMatrix) }
    }

    private fun bound(start: Float, end: Float, size: Float) = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (imageView.drawable == null) return false
        // While zoomed, a pager around the view must leave the drags to the picture.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) v.parent?.requestDisallowInterceptTouchEvent(scale > minimumScale)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update()
    }
}
