/*
 * Shows one site's details: a header picture, a title and a list of address, phone, email and zone
 * rows. The site comes either as a JSON-serialised Site in the fragment arguments or as an id that
 * SitesProvider resolves, and its zone list is requested separately. onViewCreated sets up the
 * RecyclerView and then calls loadData. loadData subscribes to both observables, and each emission
 * rebuilds the shared siteDetailListItems list through loadSite; the adapter then redraws that
 * list. An AppBarLayout offset listener fades the title and tint as the header collapses, and
 * slides the parent DetailFragment's toolbar. Instances should come from the companion create
 * functions, because the lazy argument readers dereference arguments with !!.
 */
package co.galvania.android.core.sites.detail

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.detail.DetailFragment
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.image.ImageDetailActivity
import co.galvania.android.core.image.Images
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.sites.SitesProvider
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.sites.model.Zone
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.SpencerPhoneFormat
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.view.MediaImageView
import com.obravia.android.spencer.core.view.SpencerToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Callback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

/**
 * Shows the details of a site.
 *
 */
class SiteDetailChildFragment : CoreFragment(R.layout.site_detail_child_fragment) {

    val spencerUriBuilder by inject<SpencerUriBuilder>()
    val routeManager by inject<RouteManager>()
    val spencerconfig by inject<SpencerConfig>()

    /**
     * Serves two requests: looking up a site by id when no Site was passed, and fetching the zones
     * for either the passed Site's id or the passed id.
     */
    private val siteProvider by inject<SitesProvider>()

    override fun getScreenName(): String =
        "module_core_site_detail"

    /**
     * Uses context!!, so it must first be touched while the fragment is attached; initRecyclerView
     * does that from onViewCreated.
     */
    private val bindableAdapter by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(context!!, ComponentLibrary.listComponents, null)
    }
    /**
     * Backing collection handed to the adapter once in initRecyclerView. loadSite clears and
     * refills this same instance rather than replacing it, so the adapter keeps seeing the current
     * rows after notifyDataSetChanged.
     */
    private val siteDetailListItems = arrayListOf<ComponentModel>()

    /**
     * Parses the Site JSON stored under KEY_SITE_INFO. It yields null when the key is absent, and
     * also when Gson throws, in which case the exception is logged first.
     */
    private val argumentSite by lazy {
        val gsonParser = GsonParser.singleton
        arguments!!.getString(KEY_SITE_INFO)?.let { json ->
            try {
                gsonParser.gson.fromJson<Site>(json, object : TypeToken<Site>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                null
            }
        }
    }

    private val argumentSiteId by lazy {
        arguments!!.getString(KEY_SITE_ID)
    }
    /**
     * Bundle.getBoolean returns false when the key is missing, so the navigation icon is hidden
     * unless create passed true.
     */
    private val showUp by lazy {
        arguments!!.getBoolean(KEY_SHOW_UP)
    }

    /**
     * @return observable with site data, either from passed in site, or from the sites provider
     */
    private val siteObservable: Observable<Site> by lazy {
        // A parsed Site takes precedence over an id. With neither, the observable completes
        // without emitting, so the skeleton is hidden and no site is drawn.
        when {
            argumentSite != null -> Observable.just(argumentSite)
            argumentSiteId != null -> siteProvider.requestSiteDetailForId(argumentSiteId!!)
            else -> Observable.empty()
        }
    }

    /**
     * @return observable with zone list for the passed in site or site id
     */
    private val zonesObservable: Observable<List<Zone>> by lazy {
        when {
            // Zones for a passed Site are looked up by that Site's own id, so both creation paths
            // end in the same provider call.
            argumentSite != null -> siteProvider.requestZonesForSite(argumentSite!!.id)
            argumentSiteId != null -> siteProvider.requestZonesForSite(argumentSiteId!!)
            else -> Observable.empty()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hide toolbar navigation icon when no up navigation is requested
        if (!showUp) {
            requireView().findViewById<SpencerToolbar>(R.id.inner_toolbar).navigationIcon = null
        }
        // The adapter must be attached before loadData, because loadSite ends with
        // notifyDataSetChanged on it.
        initRecyclerView()
        loadData()
        loadListeners()
    }

    private fun loadListeners() {
        val tv = TypedValue()
        context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics).toFloat()
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, scrollVerticalOffset: Int ->
                val expandedPercentage = scrollVerticalOffset / -1.0f / (appBarLayout.totalScrollRange - toolbarHeight)
                // With totalScrollRange 600 and toolbarHeight 150, an offset of -225 gives an
                // expandedPercentage of 225 / 450 = 0.5. It is 0 when the header is fully expanded
                // and 1 at an offset of -450.
                val imageOffset = appBarLayout.totalScrollRange - toolbarHeight
                // This simplifies to toolbarHeight; in the example, 600 - 450 = 150.
                val imageHeight = appBarLayout.totalScrollRange - imageOffset
                animateToolbar(scrollVerticalOffset, imageHeight, imageOffset)

                // The tint fades in while the title fades out by the same fraction, so their
                // alphas always add up to 1.
                requireView().findViewById<View>(R.id.tnt_blue).alpha = expandedPercentage
                requireView().findViewById<TextView>(R.id.txt_title).alpha = 1 - expandedPercentage
            })
    }

    /**
     * Only acts when the parent is a DetailFragment with a toolbar. With imageOffset 450 and
     * imageHeight 150, an offset of -525 gives scrolled = 75, so the raw values passed to
     * constrain are a translationY of -75 within bounds -150..0 and an alpha of 0.5 within bounds
     * 0..1.
     */
    private fun animateToolbar(verticalOffset: Int, imageHeight: Float, imageOffset: Float) {
        (parentFragment as? DetailFragment)?.toolbar?.let { toolbar ->
            val scrolled = (verticalOffset / -1) - imageOffset
            toolbar.translationY = MathUtils.constrain(-scrolled, -imageHeight, 0f)
            toolbar.alpha = MathUtils.constrain(1 - (scrolled / imageHeight), 0f, 1f)
            toolbar.invalidate()
        }
    }

    /**
     * site and zones are locals captured by both subscriptions, so whichever stream arrives second
     * renders with both values. If zones arrive first they are stored until the site comes. If the
     * site arrives first it is drawn without zones, and redrawn once the zones come.
     */
    internal fun loadData() {
        var site: Site? = null
        var zones: List<Zone> = emptyList()

        siteObservable
                .doOnSubscribe {
                    // The gradient and the skeleton are shown as the site request starts. loadSite
                    // hides the gradient again, and completion hides the skeleton.
                    requireView().findViewById<ImageView>(R.id.top_gradient).visibility = View.VISIBLE
                    requireView().findViewById<SkeletonViewGroup>(R.id.skeleton_loader).showLoading(true)
                }.bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { requireView().findViewById<SkeletonViewGroup>(R.id.skeleton_loader).showLoading(false) }
                .subscribe({
                    site = it
                    loadSite(it, zones)
                    loadSitePicture(it)
                }, { throwable ->
                    ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                    // On a site failure the error view gets a retry listener that calls loadData
                    // again, which resubscribes both the site and the zone streams.
                    if (requireView().findViewById<ErrorView>(R.id.error_view) != null) {
                        requireView().findViewById<ImageView>(R.id.top_gradient).visibility = View.VISIBLE
                        showError(requireView().findViewById<ErrorView>(R.id.error_view), throwable, View.OnClickListener { loadData() })
                    }
                }, {
                })

        // A zone failure is only logged, so the site stays on screen without a zones row.
        zonesObservable
                .bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    zones = it
                    site?.let { site1 -> loadSite(site1, zones) }
                }, { ServiceProvider.get(LoggingService::class.java).log(this, it) })
    }


    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.lst_items).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        bindableAdapter.collection = siteDetailListItems
        requireView().findViewById<RecyclerView>(R.id.lst_items).adapter = bindableAdapter
    }

    /**
     * Resets the header for a new site: it hides the gradient, scrolls back to the top, and shows
     * the image spinner while hiding the image error until loadPicture's callback decides which
     * one to show.
     */
    private fun loadSite(site: Site, zones: List<Zone>) {
        requireView().findViewById<ImageView>(R.id.top_gradient).visibility = View.GONE
        scrollToTop()
        requireView().findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.VISIBLE
        requireView().findViewById<MediaImageView>(R.id.img_error).visibility = View.GONE

        // toggle caps
        val attrs = intArrayOf(android.R.attr.textAllCaps, android.R.attr.typeface)
        // The title style is read from the nav_title style. If typeface is not set there, the
        // resource id falls back to brand_font, a string holding the asset path that
        // createFromAsset loads.
        val array = context!!.obtainStyledAttributes(R.style.nav_title, attrs)
        val isAllCaps = array.getBoolean(0, false)

        val typefaceName = array.getResourceId(1, R.string.brand_font)
        val typeface = Typeface.createFromAsset(context!!.assets, getString(typefaceName))

        requireView().findViewById<TextView>(R.id.txt_title).typeface = typeface
        requireView().findViewById<TextView>(R.id.txt_title).text = if (isAllCaps) site.name.toUpperCase() else site.name

        // The TypedArray is released only after both attributes have been read; it cannot be read
        // once recycled.
        array.recycle()

        // The list is rebuilt in this order: spacer, address (opens maps), phone if present, email
        // if present, zones if any, spacer.
        siteDetailListItems.clear()
        siteDetailListItems.add(SpaceModel.Inline.L(context!!))
        siteDetailListItems.add(TwoLineListitemModel(site.address, getString(R.string.core_site_detail_item_address), ImageViewSource(ImageViewStyle(R.drawable.ico_navigation, R.color.icons)), ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))).apply {
            enabled = IsEnabled.ENABLED_WITH_CLICK
            onClick = { _, _ -> openMaps(site.latitude, site.longitude, site.name) }
        })
        // The row displays the number formatted by SpencerPhoneFormat, but the dial intent uses
        // the raw phone string.
        site.phone?.let { phoneNumber ->
            siteDetailListItems.add(TwoLineListitemModel(SpencerPhoneFormat.print(site.phone), getString(R.string.core_site_detail_item_phone), ImageViewSource(ImageViewStyle(R.drawable.ico_phone, R.color.icons)), ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))).apply {
                enabled = IsEnabled.ENABLED_WITH_CLICK
                onClick = { _, _ -> openPhone(phoneNumber) }
            })
        }
        site.email?.let { email ->
            siteDetailListItems.add(TwoLineListitemModel(email, getString(R.string.core_site_detail_item_email), ImageViewSource(ImageViewStyle(R.drawable.ico_mail, R.color.icons)), ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.icons))).apply {
                enabled = IsEnabled.ENABLED_WITH_CLICK
                onClick = { _, _ -> openEmail(email) }
            })
        }
        // Zone names are joined with line breaks into one row; for example zones "A" and "B"
        // become the text "A\nB". This row has no trailing chevron and no click handler.
        if (zones.size > 0) {
            siteDetailListItems.add(TwoLineListitemModel(
                    zones.map { it.name }.joinToString("\n"), getString(R.string.core_site_detail_item_zones), ImageViewSource(null, 4), null))
        }
        siteDetailListItems.add(SpaceModel.Inline.L(context!!))

        bindableAdapter.notifyDataSetChanged()
    }

    /**
     * With a non-empty image list, the first image is shown and a tap opens ImageDetailActivity
     * with the whole list. Otherwise the fallback image is shown and is passed on a tap as a
     * single Images.Image. In both cases a tap does nothing until the picture has loaded.
     */
    private fun loadSitePicture(site: Site) {
        if (site.siteImages?.images.isNullOrEmpty().not()) {
            // show the first site image
            site.siteImages?.images?.firstOrNull()?.let {
                loadPicture(it.url)
            }
            requireView().findViewById<MediaImageView>(R.id.img_site).setOnClickListener {
                if (requireView().findViewById<MediaImageView>(R.id.img_site).isImageLoaded) {
                    coreActivity?.let {
                        it.startActivity(ImageDetailActivity.create(it, site.siteImages!!.images, it.getScreenName()
                                ?: "screen_unknown"))
                    }
                }
            }
        } else {
            loadPicture(site.fallbackImage.url)
            requireView().findViewById<MediaImageView>(R.id.img_site).setOnClickListener {
                if (requireView().findViewById<MediaImageView>(R.id.img_site).isImageLoaded) {
                    coreActivity?.let {
                        it.startActivity(ImageDetailActivity.create(it, Images.Image(site.fallbackImage.url, site.fallbackImage.caption, site.fallbackImage.priority), it.getScreenName()
                                ?: "screen_unknown"))
                    }
                }
            }
        }
    }

    /**
     * The Picasso callback can fire after the view has been destroyed, so each branch first gets
     * the root view and returns if it is null. On success the spinner and error image are hidden;
     * on failure the error image replaces the spinner.
     */
    private fun loadPicture(url: String) {
        requireView().findViewById<MediaImageView>(R.id.img_site)
                .loadImage(url, object : Callback {
                    override fun onSuccess() {
                        val root = view ?: return
                        if (root.findViewById<SpencerLoaderView?>(R.id.img_loader) != null
                                && root.findViewById<MediaImageView?>(R.id.img_error) != null) {
                            root.findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.GONE
                            root.findViewById<MediaImageView>(R.id.img_error).visibility = View.GONE
                        }
                    }

                    override fun onError(e: Exception) {
                        val root = view ?: return
                        if (root.findViewById<MediaImageView?>(R.id.img_error) != null
                                && root.findViewById<SpencerLoaderView?>(R.id.img_loader) != null) {
                            root.findViewById<MediaImageView>(R.id.img_error).visibility = View.VISIBLE
                            root.findViewById<SpencerLoaderView>(R.id.img_loader).visibility = View.GONE
                        }
                    }

                }, "get_image")
    }

    /**
     * Scrolls the RecyclerView to the top and expands the {@link AppBarLayout}
     */
    private fun scrollToTop() {
        // Expanding the app bar with animation resets the collapse offset, so the offset listener
        // restores the title alpha and the parent toolbar position.
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, true)
        requireView().findViewById<RecyclerView>(R.id.lst_items).smoothScrollToPosition(0)
    }

    /**
     * When no app can handle the mailto URI, startActivity throws; the exception is logged and no
     * message is shown to the user.
     */
    internal fun openEmail(mail: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("mailto:$mail")
        try {
            startActivity(intent)
        } catch (ex: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, ex)
        }
    }

    /**
     * This works the same way as openEmail but with a tel: URI; ACTION_VIEW shows the number in a
     * dialer rather than placing the call.
     */
    internal fun openPhone(phone: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("tel:$phone")
        try {
            startActivity(intent)
        } catch (ex: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, ex)
        }
    }

    /**
     * Opens maps intent
     */
    private fun openMaps(latitude: Double, longitude: Double, label: String?) {
        // The label is URI-encoded into the query; for example 52.1, 4.3 and the label "Main Hall"
        // give geo:52.1,4.3?q=52.1,4.3(Main%20Hall).
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
                Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(label)})")

        try {
            startActivity(intent)
        } catch (ex: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, ex)
        }
    }

    /**
     * These argument keys are shared by the create functions and by the lazy readers above, so
     * both sides must use the same names.
     */
    companion object FragmentFactory {
        private const val KEY_SITE_INFO = "SITE_INFO"
        private const val KEY_SITE_ID = "SITE_ID"
        private const val KEY_SHOW_UP = "SHOW_UP"

        /**
         * The Site is serialised with the same GsonParser singleton that argumentSite uses to
         * parse it back, so the data round-trips through the Bundle as a string.
         */
        fun create(site: Site, showUp: Boolean) = SiteDetailChildFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_SITE_INFO, GsonParser.singleton.GsonDataToString(site))
                putBoolean(KEY_SHOW_UP, showUp)
            }
        }

        /**
         * Only the id is stored, so the site itself is requested from SitesProvider when the view
         * is created.
         */
        fun create(siteId: String, showUp: Boolean) = SiteDetailChildFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_SITE_ID, siteId)
                putBoolean(KEY_SHOW_UP, showUp)
            }
        }
    }
}
