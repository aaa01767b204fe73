/*
 * Shows a full-screen, swipeable pager of images, with an "n/total" counter and a caption for the
 * current page. The images arrive as a JSON string extra. One of the companion create overloads
 * packs the images and options into an Intent, and the lazy properties read those extras back on
 * first use. onCreate then sets up the toolbar, the close button and the pager, in that order.
 * Page changes go through onIndexSelected to refresh the counter and caption, and back presses go
 * first to the current page's fragment.
 */
package co.galvania.android.core.image

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.animation.material.MaterialAnimation
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.utils.setVisibility
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.image_detail_activity.*
import org.koin.android.ext.android.inject

class ImageDetailActivity : CoreActivity() {

    /**
     * Set only by initAdapter when the images parse. Otherwise it stays null, so
     * getCurrentFragment yields null and back handling falls through to the default.
     */
    private var adapter: ImageDetailPagerAdapter? = null

    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val spencerRouteManager: RouteManager by inject()

    override fun getScreenName(): String =
        "screen_image_detail"

    override val useDefaultTracker: Boolean
        get() = false

    val rootScreenName: String? by lazy {
        // Holds the name passed to create, whose default is an empty string. It is null only if
        // the Intent was built some other way.
        intent.getStringExtra(KEY_SCREEN_NAME)
    }

    /**
     * Parsed once, on first access. A missing extra gives null, and a parse failure is logged and
     * also gives null; in either case initAdapter sets up no pager.
     */
    private val images: Images? by lazy {
        val parser = GsonParser.singleton
        intent.getStringExtra(KEY_IMAGES)?.let {
            try {
                parser.gson.fromJson<Images>(it, object : TypeToken<Images>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
                null
            }
        }
    }

    private val navigationButtonPath: String? by lazy {
        // Present only when create got a non-null path, because create leaves the extra out
        // otherwise.
        intent.extras?.get(KEY_NAVIGATION_BUTTON_PATH) as String?
    }

    private val openedFromGallery: Boolean by lazy {
        // Defaults to false when the bundle or the extra is missing.
        intent.extras?.get(KEY_OPENED_FROM_GALLERY) as Boolean? ?: false
    }

    private val initialIndex: Int by lazy {
        // Only the list overload of create writes this extra, so the other overloads start at
        // index 0.
        intent.extras?.getInt(KEY_INITIAL_INDEX, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the status bar while keeping the layout insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setContentView(R.layout.image_detail_activity)
        // These calls must run after setContentView, because toolbar, btn_close and pager come
        // from the inflated layout.
        initNavigation()
        loadListeners()
        initAdapter()
    }

    private fun initNavigation() {
        // Without a path, the toolbar shows no navigation icon and gets no click listener.
        if (navigationButtonPath == null) {
            toolbar.navigationIcon = null
            return
        }

        val icon = getDrawable(R.drawable.ico_image_collection)
        icon?.let {
            it.setTint(getSupportColor(this, R.color.global_primary_0))
            toolbar.navigationIcon = it

            toolbar.setNavigationOnClickListener {
                // When opened from the gallery, the button only closes this screen. Otherwise it
                // routes to the stored path and then closes.
                if (openedFromGallery) {
                    finish()
                } else if (spencerUriBuilder != null && spencerRouteManager != null && navigationButtonPath != null) {
                    spencerRouteManager?.navigate(
                        this,
                        spencerUriBuilder!!
                            .clear()
                            .setUri(Uri.parse(navigationButtonPath!!))
                            .build()
                    )


                    finish()
                }
            }
        }
    }

    private fun initAdapter() {
        images?.let { images ->
            adapter = ImageDetailPagerAdapter(images, supportFragmentManager)
            pager.adapter = adapter
            // Passing false jumps to the start page without a scroll animation.
            pager.setCurrentItem(initialIndex, false)
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageSelected(position: Int) {
                    onIndexSelected(position)
                }
            })

            // The page listener fires only on later page changes, so the first counter and caption
            // are set here by hand. getOrNull turns an out-of-range index into an empty caption.
            updateCounter(initialIndex, images.images.size)
            updateCaption(images.images.getOrNull(initialIndex)?.caption)
        }
    }

    private fun onIndexSelected(position: Int) {
        // Falls back to 1 when there are no images, which hides the counter.
        val totalCount = images?.images?.size ?: 1
        updateCounter(position, totalCount)
        updateCaption(images?.images?.getOrNull(position)?.caption)
    }

    private fun updateCounter(position: Int, totalCount: Int) {
        // Positions are 0-based, so index 2 of 5 reads "3/5". With a single image the text would
        // be "1/1", but it is hidden.
        txt_counter.text = "${position + 1}/$totalCount"
        if (totalCount < 2) {
            txt_counter.visibility = View.GONE
        } else {
            txt_counter.visibility = View.VISIBLE
        }
    }

    private fun loadListeners() {
        btn_close.setOnClickListener { finish() }
    }

    private fun showToolbar(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        frm_top.setVisibility(visibility, true, MaterialAnimation.DURATION_SHORT_MS)
    }

    private fun showCaption(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        frm_caption.setVisibility(visibility, true, MaterialAnimation.DURATION_SHORT_MS)
    }

    fun updateCaption(caption: String?) {
        txt_caption.text = caption ?: ""
    }

    /**
     * The toolbar and caption are always switched together, so the caption's visibility stands for
     * the whole overlay.
     */
    fun showOverlay(show: Boolean) {
        showToolbar(show)
        showCaption(show)
    }

    /**
     * Checks frm_caption only, which works because showOverlay keeps both frames in step.
     */
    private fun isOverlayVisible() = frm_caption.visibility == View.VISIBLE
    fun toggleOverlay() {
        showOverlay(!isOverlayVisible())
    }

    /**
     * Asks the adapter for the item at the current page. A missing adapter, or an item that is not
     * an ImageDetailFragment, gives null.
     */
    private fun getCurrentFragment() = adapter?.instantiateItem(pager, pager.currentItem) as? ImageDetailFragment?

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back. The default handling runs only when
        // it does not return true.
        if (getCurrentFragment()?.onBackpressed() == true) {
            return
        }

        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            image: Images.Image,
            screenName: String = "",
            navigationButtonPath: String? = null,
            openedFromGallery: Boolean = false
        ) =
            Intent(context, ImageDetailActivity::class.java).apply {
                // A single image is wrapped in a one-item Images, so every overload writes the
                // same JSON shape that the images property reads.
                putExtra(KEY_IMAGES, GsonParser.singleton.GsonDataToString(Images(listOf(image))))
                putExtra(KEY_SCREEN_NAME, screenName)
                putExtra(KEY_OPENED_FROM_GALLERY, openedFromGallery)
                navigationButtonPath?.let {
                    putExtra(KEY_NAVIGATION_BUTTON_PATH, it)
                }
            }

        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            images: List<Images.Image>,
            screenName: String = "",
            navigationButtonPath: String? = null,
            openedFromGallery: Boolean = false,
            initialIndex: Int = 0
        ) =
            Intent(context, ImageDetailActivity::class.java).apply {
                putExtra(KEY_IMAGES, GsonParser.singleton.GsonDataToString(Images(images)))
                putExtra(KEY_SCREEN_NAME, screenName)
                putExtra(KEY_OPENED_FROM_GALLERY, openedFromGallery)
                // This is the only overload that sets a start index.
                putExtra(KEY_INITIAL_INDEX, initialIndex)
                navigationButtonPath?.let {
                    putExtra(KEY_NAVIGATION_BUTTON_PATH, it)
                }
            }

        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            images: Images,
            screenName: String = "",
            navigationButtonPath: String? = null,
            openedFromGallery: Boolean = false
        ) =
            Intent(context, ImageDetailActivity::class.java).apply {
                putExtra(KEY_IMAGES, GsonParser.singleton.GsonDataToString(images))
                putExtra(KEY_SCREEN_NAME, screenName)
                putExtra(KEY_OPENED_FROM_GALLERY, openedFromGallery)
                navigationButtonPath?.let {
                    putExtra(KEY_NAVIGATION_BUTTON_PATH, it)
                }
            }

        /**
         * The create methods and the lazy readers share these keys, so changing a key on one side
         * alone breaks the round trip.
         */
        private const val KEY_IMAGES = "images"
        private const val KEY_SCREEN_NAME = "screenName"
        private const val KEY_OPENED_FROM_GALLERY = "OPENED_FROM_GALLERY"
        private const val KEY_NAVIGATION_BUTTON_PATH = "NAVIGATION_BUTTON_PATH"
        private const val KEY_INITIAL_INDEX = "INITIAL_INDEX"
    }
}
