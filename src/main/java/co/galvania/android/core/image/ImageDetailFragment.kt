/*
 * Shows one image in a zoomable PhotoView and reports zoom and tap state to a hosting
 * ImageDetailActivity. The image arrives as JSON in the fragment arguments, written by create and
 * parsed lazily by image, which onViewCreated reads before wiring listeners. loadImage fetches the
 * bitmap through the injected SpencerPicasso and, on success, records the fitted scale in
 * defaultScale, which resetZoom restores. isInDefaultZoom drives both the overlay during scaling
 * and onBackpressed, which takes a back press only to zoom back out.
 */
package co.galvania.android.core.image

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import com.obravia.android.spencer.core.utils.GsonParser
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Callback
import java.net.SocketTimeoutException
import org.koin.android.ext.android.inject

class ImageDetailFragment : CoreFragment(R.layout.image_detail_fragment) {
    val picasso: SpencerPicasso by inject()
    /**
     * Holds the PhotoView scale captured after a successful load; it stays 0 until then.
     */
    var defaultScale = 0f

    /**
     * Parses the JSON stored under KEY_IMAGE on first access; a missing arguments bundle, a
     * missing key or a parse failure ends in an exception, and a parse failure is logged first.
     */
    val image: Images.Image by lazy {
        val parser = GsonParser.singleton
        val json = arguments!!.getString(KEY_IMAGE)
        var parsed: Images.Image? = null
        if (json != null) {
            try {
                parsed = parser.gson.fromJson<Images.Image>(json, ImageTypeToken().type)
            } catch (e: Exception) {
                ServiceProvider.get<LoggingService>().log(parser, e)
            }
        }
        parsed
        ?:throw  NullPointerException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accessing image here triggers the lazy parse, so bad arguments surface when the view is
        // created.
        loadImage(image)
        loadListeners()
    }

    private fun loadListeners() {
        requireView().findViewById<PhotoView>(R.id.photo_view).apply {
            // On every scale change the overlay is shown while near minimum zoom and hidden
            // otherwise, and the current and allowed scales are logged.
            setOnScaleChangeListener { scaleFactor, focusX, focusY ->
                if(this@ImageDetailFragment.isInDefaultZoom()) {
                    this@ImageDetailFragment.parentActivty()?.showOverlay(true)
                } else {
                    this@ImageDetailFragment.parentActivty()?.showOverlay(false)
                }
                ServiceProvider.get<LoggingService>().log(this@ImageDetailFragment, this@ImageDetailFragment.requireView().findViewById<PhotoView>(R.id.photo_view)!!.scale)
                ServiceProvider.get<LoggingService>().log(this@ImageDetailFragment, "min scale = ${requireView().findViewById<PhotoView>(R.id.photo_view)!!.minimumScale}, mediu: ${requireView().findViewById<PhotoView>(R.id.photo_view)!!.mediumScale}, max: ${requireView().findViewById<PhotoView>(R.id.photo_view)!!.maximumScale}")}
        }

        // A single tap on the photo flips the overlay in the activity, if the host is an
        // ImageDetailActivity.
        requireView().findViewById<PhotoView>(R.id.photo_view).setOnPhotoTapListener(object :
            OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                parentActivty()?.toggleOverlay()
            }
        })
    }

    fun resetZoom() {
        requireView().findViewById<PhotoView>(R.id.photo_view)!!.attacher.setScale(defaultScale, true)
    }

    fun isInDefaultZoom(): Boolean {
        // Treats anything within 0.05 above minimumScale as default: with minimumScale 1.0, scale
        // 1.04 returns true and 1.06 returns false.
        return requireView().findViewById<PhotoView>(R.id.photo_view)!!.scale < requireView().findViewById<PhotoView>(R.id.photo_view)!!.minimumScale+0.05
    }

    override fun getScreenName() = "image_detail"

    /**
     * Null when the fragment is detached or hosted by another activity type, so the overlay calls
     * do nothing.
     */
    private fun parentActivty() = activity as? ImageDetailActivity

    internal fun loadImage(image: Images.Image) {
        // Nothing is loaded when the fragment has no context; inside the block, resources belongs
        // to that context.
        context?.apply {
            // Caps decoding at twice the screen size in each dimension, e.g. a 1080x1920 screen
            // allows 2160x3840; onlyScaleDown leaves smaller images unscaled, and RGB_565 uses two
            // bytes per pixel without alpha.
            val maxHeight = resources.displayMetrics.heightPixels*2
            val maxWidth = resources.displayMetrics.widthPixels*2
            requireView().findViewById<SpencerLoaderView>(R.id.loading_view).visibility = View.VISIBLE
            val creator = picasso.load(image.url, null).config(Bitmap.Config.RGB_565).resize(maxWidth, maxHeight)
                creator.centerInside()
                    .onlyScaleDown()
                    .into(requireView().findViewById<PhotoView>(R.id.photo_view), object : Callback{

                        override fun onSuccess() {
                            // The callback can arrive after the view is destroyed, where
                            // requireView would throw, so it returns early.
                            if (view == null) return
                            if (( requireView().findViewById<SpencerLoaderView>(R.id.loading_view)) != null) requireView().findViewById<SpencerLoaderView>(R.id.loading_view).visibility = View.GONE
                            if((requireView().findViewById<PhotoView>(R.id.photo_view)) != null) {
                                // The scale PhotoView settles on right after the bitmap is set
                                // becomes the target for resetZoom.
                                defaultScale = requireView().findViewById<PhotoView>(R.id.photo_view).scale
                            }
                        }

                        override fun onError(e: Exception) {
                            if (view == null) return
                            // The retry listener repeats the whole load with the same image.
                            if(requireView().findViewById<ErrorView>(R.id.error_view) != null) showError(requireView().findViewById<ErrorView>(R.id.error_view), SocketTimeoutException("Timeout"), View.OnClickListener { loadImage(image) }, R.string.core_general_retry)
                        }

                    })

        }
    }


    /**
     * Returns true when the back press was used to reset zoom, and false when the caller should
     * handle it normally.
     */
    fun onBackpressed(): Boolean {
        return if(!this.isInDefaultZoom()) {
            this.resetZoom()
            true
        } else false
    }

    companion object {
        const val KEY_IMAGE = "image"

        /**
         * Serializes the image to JSON under KEY_IMAGE; the image property reads it back with
         * ImageTypeToken.
         */
        fun create(image: Images.Image) =
            ImageDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_IMAGE, GsonParser.singleton.GsonDataToString(image))
                }
            }
    }
}
