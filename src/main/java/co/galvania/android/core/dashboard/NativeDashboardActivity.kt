/*
 * Runs the home screen: a scrollable menu of module entries and a header, with a feed laid out as
 * a bottom sheet that can be hidden, collapsed or expanded. onCreate wires the feed behaviour,
 * floating button, header, scroll handling, connectivity snackbars and a lifecycle listener, in an
 * order where loadFeed must come first because later handlers read feedBehavior. Sheet movement
 * reaches onFeedSlide and onBottomSheetStateChanged, which drive the menu, home view and button
 * animations and record lastSettledSheetState. updateFeedstate is the shared way to move the
 * sheet, and it also turns menu scrolling on or off.
 */
package co.galvania.android.core.dashboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.children
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerHomeAnalytics
import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.connectivity.ConnectivityMonitor
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.dashboard.behaviour.FeedBehavior
import co.galvania.android.core.dashboard.behaviour.FeedFabBehavior
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemView
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.feed.SpencerSyncManager
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.permission.card.PermissionCardConfig
import co.galvania.android.core.tutorial.swipe.TutorialService
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.version.models.AppVersionUpdateModel
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.feed.NativeFeedView
import com.obravia.android.spencer.core.feed.swipe.SwipeAction
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlinx.android.synthetic.main.dashboard_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

open class NativeDashboardActivity: BaseDashboardActivity() {
    /**
     * Converted from dp to pixels on first read; lazy because the activity context is needed for
     * the conversion.
     */
    val SWIPE_Y_SCROLL_THRESSHOLD by lazy { ScreenUtils.dp2px(this, 15F) }
    /**
     * How far the home view rises, in pixels, when the sheet is fully expanded; at a slide offset
     * of 0.5 it moves up by half of this.
     */
    val HOME_VIEW_TRANSLATION_Y by lazy { ScreenUtils.dp2px(this, 30F) }

    internal val spencerSyncManager: SpencerSyncManager by inject()
    val userProvider: UserProvider by inject()
    val moduleManager: ModuleManager by inject()
    val feedService: FeedService by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    private val connectivityMonitor: ConnectivityMonitor by inject()
    internal val tutorialService: TutorialService by inject()
    val spencerconfig: SpencerConfig by inject()
    private val lifeCycleManager: LifeCycleManager by inject()
    val localeManager: LocaleManager by inject()
    private val spencerHomeAnalytics: SpencerHomeAnalytics by inject()
    private val publicConfigService: PublicConfigService by inject()

    /**
     * Assigned in loadFeed; any handler that reads it before loadFeed runs throws because it is
     * lateinit.
     */
    lateinit var feedBehavior: FeedBehavior
    internal var greetingDropHeight: Float = 0F
    /**
     * Pixel distance the finger moved since the previous feed touch event, positive when moving
     * up; written by handleFeedTouchEvent.
     */
    var lastScrollDiffY: Int = 0
    /**
     * Raw Y of the previous feed touch event, or null when no gesture is being tracked.
     */
    var lastScrollRawY: Int? = null
    /**
     * Distance the quick actions and logo rise when the sheet fully hides; at its default of 0
     * they do not move.
     */
    internal var quickActionHintHeightInclBotMargin: Int = 0
    private lateinit var scrollGestureDetector: GestureDetector
    /**
     * Held so onDestroy can unregister the same instance that loadLifeCycleListener added.
     */
    private var lifeCycleListener: ILifeCycleEventListener? = null

    override val useDefaultTracker: Boolean = false
    /**
     * False while the sheet is collapsed, as set by updateFeedstate; the scroll view touch
     * listeners then consume every event.
     */
    var menuScrollEnabled: Boolean = true

    private val cardSwipedListener: ((swipeAction: SwipeAction) -> Unit) = { swipeAction ->
        onCardSwiped(swipeAction)
    }

    private val connectivityListener: ((update: ConnectivityUpdate) -> Unit) = { update ->
        onConnectivityUpdate(update)
    }

    /**
     * Used in animateActions; a factor of 1.5 gives getInterpolation(x) = 1 - (1 - x)^3.
     */
    private val itemInterpolator = DecelerateInterpolator(1.5F)

    private val showClientLogo: Boolean by lazy {
        spencerconfig.app.general.showClientLogoInMenu
    }

    /**
     * Last stable state seen in onBottomSheetStateChanged, ignoring dragging and settling;
     * onResume, the layout listener and the feed touch handler read it.
     */
    var lastSettledSheetState = STATE_COLLAPSED

    /**
     * Wraps the incoming context with the preferred locale before the activity uses it; a null
     * context is passed on unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.apply {
            val fileString = StringBuilder()
            // The asset is read line by line into fileString with line breaks dropped; a read
            // failure is only logged and the locale wrapping still happens.
            try {
                val `is` = this.resources.assets.open("config/client_core_config.json")

                val reader = BufferedReader(
                    InputStreamReader(
                        `is`
                    )
                )
                // use closes the reader, and with it the asset stream, even if reading throws.
                reader.use { r -> r.lineSequence().forEach { fileString.append(it) } }
            } catch (e: IOException) {
                ServiceProvider.get(LoggingService::class.java).log(this@NativeDashboardActivity, e)
            }

            super.attachBaseContext(
                createConfigurationContext(
                    localeManager.forceLocale(
                        this,
                        localeManager.fetchPreferredLocale()
                    )
                )
            )
        } ?: kotlin.run {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content transitions must be requested before setContentView, otherwise requestFeature
        // throws.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.dashboard_activity)

        // Runs first because the later loaders and their click handlers read feedBehavior.
        loadFeed()
        loadFab()
        loadUserInfo()
        loadClientLogo()
        loadScrollView()
        loadHomeView()
        loadConnectivityMonitor()
        loadSystemUIChangeListener()
        loadTouchEventFixes()
        loadLifeCycleListener()
    }

    /**
     * Adds touch listeners that only log and return false, so the events still go on to normal
     * handling.
     */
    private fun loadTouchEventFixes() {
        findViewById<CoordinatorLayout>(R.id.coordinatorlayout).setOnTouchListener { _, event ->
            ServiceProvider.get(LoggingService::class.java).log(this, "Coordinatorlayout received touch $event")
            false
        }

        // Returning true here swallows the event, which stops the menu from scrolling while the
        // sheet is collapsed.
        findViewById<ScrollView>(R.id.scrollView).setOnTouchListener { source, event ->
            if (!menuScrollEnabled) {
                //Never allow scroll when menu scroll disabled
                return@setOnTouchListener true
            } else {
                ServiceProvider.get(LoggingService::class.java).log(this, "Scroll received touch $event")
                false
            }


        }
    }

    private fun loadClientLogo() {
        if (showClientLogo) {
            findViewById<ImageView>(R.id.img_logo).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.img_logo).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the menu on the main dispatcher so views are changed only on the UI thread.
     */
    override fun onConfigChanged() {
        launch(Dispatchers.Main) {
            loadMenuItems()
        }
    }

    /**
     * The menu is rebuilt on each resume so module changes show up, and the sheet is moved back to
     * the state it last settled in.
     */
    override fun onResume() {
        loadMenuItems()

        // The extra is removed so that only this one resume skips the sync and later resumes sync
        // again.
        if (intent.getBooleanExtra("DISABLE_SYNC", false)) {
            //Skip the sync on this resume when requested
            intent.removeExtra("DISABLE_SYNC")
        } else {
            sync()
        }

        super.onResume()

        updateFeedstate(newState = lastSettledSheetState)
    }

    private fun loadSystemUIChangeListener() {
        window.decorView.setOnSystemUiVisibilityChangeListener {
            updatePeekHeight()
        }
    }

    /**
     * Sets the collapsed sheet height to the space under the home view minus its bottom margin.
     * For example, a 2000 px layout with the home view ending at 1200 and a 40 px margin gives a
     * peek height of 760.
     */
    internal fun updatePeekHeight() {
        feedBehavior.let { feedBehavior ->
            val animateFromY = coordinatorlayout.measuredHeight - lin_homeview.bottom
            val peekHeight = animateFromY - (lin_homeview.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

            feedBehavior.setPeekHeight(peekHeight)
        }
    }

    /**
     * Starts the button at its collapsed look, with the logo layer visible, no rotation and zero
     * scale, then pulses it in.
     */
    private fun loadFab() {
        (fab_actions.layoutParams as CoordinatorLayout.LayoutParams).behavior = FeedFabBehavior()

        // A tap stops any running pulse, restores full scale and toggles the sheet between hidden
        // and collapsed; expanded also goes to hidden.
        fab_actions.setOnClickListener {
            tutorialService.hasPulsedFab
            tutorialService.onPulseFabDone()
            fab_actions.animate().cancel()
            fab_actions.apply {
                scaleX = 1F
                scaleY = 1F
            }



            if (feedBehavior.state == STATE_HIDDEN) {
                updateFeedstate(STATE_COLLAPSED, true)
            } else {
                updateFeedstate(STATE_HIDDEN, true)
            }
        }

        updateFabAnimation(0F)

        fab_actions.apply {
            scaleX = 0F
            scaleY = 0F
        }

        pulseFab()
    }

    /**
     * Animates the button to 115 percent over 600 ms; the safe calls skip this when the view is
     * gone.
     */
    internal fun pulseFab() {
        fab_actions?.animate()
        ?.setDuration(600)
        ?.scaleX(1.15F)
        ?.scaleY(1.15F)
        ?.setInterpolator(AccelerateDecelerateInterpolator())
        ?.withEndAction(pulseFabEndAction(this))
    }

    /**
     * The sheet peek height depends on the measured layout, so it is recomputed after each
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updatePeekHeight()

        ServiceProvider.get(LoggingService::class.java).log(this, "config changed bar hidden")
    }

    /**
     * The cast throws if the sheet view's layout behaviour is not a FeedBehavior.
     */
    internal fun loadFeed() {
        feedBehavior = BottomSheetBehavior.from(feed) as FeedBehavior

        // FeedLoadAction runs only once the coordinator has been laid out, so measured sizes are
        // ready for it.
        coordinatorlayout.afterLayout(FeedLoadAction(this)
        )

        // Lets handleFeedTouchEvent track drag distance and turn a tap on a hidden feed into a
        // collapse.
        feed.findViewById<RecyclerView>(R.id.lst_feed).setOnTouchListener { v, event ->
            return@setOnTouchListener handleFeedTouchEvent(v, event)
        }

        feed.findViewById<RecyclerView>(R.id.lst_feed).setOnClickListener {
            //Swallow
            ServiceProvider.get(LoggingService::class.java).log(this, "Feed click")
        }

        // Runs after every layout pass to keep the list offset and the sheet top in line with the
        // current sheet state.
        feed.viewTreeObserver.addOnGlobalLayoutListener {
            var shouldSkipFix = false
            if (rootview.measuredHeight != feed.top) {
                if (lastSettledSheetState != STATE_COLLAPSED || feed.top == feed.measuredHeight - feedBehavior.peekHeight) {
                    // Only fix the list when collapsed and the feed top is off its peek position
                    shouldSkipFix = true
                }
            }

            if(!shouldSkipFix) {
                adjustListOffsetForFeedState(feedBehavior.state)
                updateFeedTopForState(feedBehavior.state)
            }
        }

    }

    /**
     * Puts the first name in place of the greeting placeholder, or the full name when the first
     * name is null.
     */
    private fun loadUserInfo() {
        val user = userProvider.getUser()
        txt_title.text = getString(R.string.core_home_welcome_user).replace("{{user_first_name}}", user.firstname ?: user.getFullName(), false)
    }

    /**
     * Tapping the home view hides an expanded or collapsed sheet and brings a hidden one back to
     * collapsed; each change scrolls the feed to its top.
     */
    private fun loadHomeView() {
        lin_homeview.setOnClickListener {
            when (feedBehavior.state) {
                STATE_EXPANDED -> {
                    updateFeedstate(STATE_HIDDEN, true)
                }
                STATE_COLLAPSED -> {
                    updateFeedstate(STATE_HIDDEN, true)
                }
                STATE_HIDDEN -> {
                    updateFeedstate(STATE_COLLAPSED, true)
                }
            }
        }

        btn_search.setOnClickListener {
            openSearch()
        }
    }

    private fun loadConnectivityMonitor() {
        connectivityMonitor.listener = connectivityListener
    }

    /**
     * The transition override must follow the navigation that starts the new screen, or it has no
     * effect on it.
     */
    private fun openSearch() {
        routeManager.navigate(this, spencerUriBuilder.clear().setPath("core/search").build())

        overridePendingTransition(R.anim.search_fade_in, R.anim.search_fade_out)
    }

    /**
     * The Ref holders give the gesture listener built from them and the touch lambda below the
     * same mutable start position and scroll difference.
     */
    private fun loadScrollView() {
        val scrollStart = Ref.ObjectRef<Float>()
        scrollStart.element = null

        val scrollDiff = Ref.FloatRef()
        scrollDiff.element = 0F

        scrollGestureDetector = GestureDetector(
            this,
            scrollGestureListener(scrollStart, scrollDiff)
        )

        scrollView.setOnTouchListener { source: View, event: MotionEvent ->
            if (!menuScrollEnabled) {
                //Never allow scroll when menu scroll disabled
                return@setOnTouchListener true
            }
            // Returning false lets the ScrollView handle the event; returning true consumes it.
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A non-null start means a scroll gesture was tracked. Without one, the
                    // release is consumed.
                    if (scrollStart.element != null) {
                        scrollStart.element = null
                        scrollDiff.element = 0F

                        // A non-zero feed translation means the feed was pulled past its resting
                        // place during the gesture.
                        val isExpanded = feed.translationY.toInt() == 0

                        if (!isExpanded) {
                            // If the overshoot happened, simply snap the final translationY to 0.
                            feed.top = ((coordinatorlayout.measuredHeight + feed.translationY.toInt()) - feedBehavior.MIN_BOTTOM_OFFSET)
                            feed.translationY = 0F
                            updateFeedstate(STATE_COLLAPSED)
                        }
                        // Propagate event up to scrollview
                        scrollGestureDetector.onTouchEvent(event)
                        false
                    } else {
                        true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Consumes moves while the feed is displaced and the difference is positive,
                    // or while collapsed with no difference yet; other moves go to the ScrollView.
                    val returnSwipes = feed.translationY.toInt() != 0 && scrollDiff.element > 0
                            || (feedBehavior.state == STATE_COLLAPSED && scrollDiff.element.toInt() == 0)

                    // Propagate event up to scrollview
                    scrollGestureDetector.onTouchEvent(event)

                    returnSwipes
                }
                else -> {
                    // Propagate event up to scrollview
                    scrollGestureDetector.onTouchEvent(event)

                    false
                }
            }
        }

        // An overscroll of the feed moves the sheet to collapsed.
        feed.overscrollListener = {
            updateFeedstate(STATE_COLLAPSED)
        }
    }

    /**
     * Only the hidden state pins the sheet top, leaving MIN_BOTTOM_OFFSET pixels visible above the
     * bottom of the coordinator.
     */
    private fun updateFeedTopForState(feedState: Int) {
        if (feedState == STATE_HIDDEN) {
            feed.top = coordinatorlayout.measuredHeight - feedBehavior.MIN_BOTTOM_OFFSET
        }
    }

    /**
     * Clears and rebuilds the menu on every call, so repeated calls do not add duplicate rows;
     * each row gets its position for bind.
     */
    fun loadMenuItems() {
        lin_menuitems.removeAllViews()

        //Do not use animated view inflation here
        fetchAllMenuListItems().forEachIndexed { index, it ->
            val menuItem = layoutInflater.inflate(R.layout.menu_listitemview, lin_menuitems, false) as MenuListItemView
            menuItem.bind(it, index)

            menuItem.setOnClickListener(MenuItemClickListener(it, this))

            lin_menuitems.addView(menuItem)
        }
    }

    private fun fetchAllMenuListItems(): List<MenuListItem> {
        // Modules are ordered by ModuleSortComparator, modules that return no list are dropped,
        // and their items are joined in that order; each item name is logged.
        return moduleManager.enabledModules.sortedWith(ModuleSortComparator()).mapNotNull {
            it.getMenuItems(spencerUriBuilder)
        }.flatten().onEach {
            ServiceProvider.get(LoggingService::class.java).log(this, getString(it.name))
        }
    }

    internal fun openMenuItem(menuListItem: MenuListItem) {
        routeManager.navigate(this, menuListItem.uri)
    }

    /**
     * Back first brings an expanded or hidden sheet to collapsed; only when it is already
     * collapsed does the screen handle back normally.
     */
    override fun onBackPressed() {
        if (restoreFeedState()) {
            return
        }

        super.onBackPressed()
    }

    private fun restoreFeedState(): Boolean {
        when (feedBehavior.state) {
            STATE_EXPANDED -> {
                updateFeedstate(STATE_COLLAPSED, true)
                return true
            }
            STATE_HIDDEN -> {
                updateFeedstate(STATE_COLLAPSED, true)
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Logs the removed card type for analytics, offers an undo snackbar and collapses the sheet
     * when the remaining cards no longer fill the screen.
     */
    private fun onCardSwiped(swipeAction: SwipeAction) {

        if (swipeAction.mCardView.bindedModel.type == "card_permission") {
            // Permission cards are tracked as the type, an underscore and the permission type, so
            // the kinds can be told apart.
            spencerHomeAnalytics.trackCardRemoved("${swipeAction.mCardView.bindedModel.type}_${(swipeAction.mCardView.bindedModel.parsedConfig as? PermissionCardConfig)?.permissionType}")
        } else {
            spencerHomeAnalytics.trackCardRemoved(swipeAction.mCardView.bindedModel.type)
        }

        SnackBarUtil.showSnackBar(
            this,
            getString(R.string.core_dashboard_undo_title),
            getString(R.string.core_dashboard_undo_action),
            onCardSwipedUndoListener(swipeAction),
            SnackBarUtil.Style.NORMAL,
            onCardSwipedCallback(swipeAction),
            Snackbar.LENGTH_LONG
        )

        // Subtracts the removed card height from the list scroll range. For example, a range of
        // 2100 less a 300 card is 1800, which is below a 2000 px coordinator, so the sheet
        // collapses.
        if (feed.computeVerticalScrollRange() - swipeAction.mCardView.height < coordinatorlayout.height) {
            //Not filling screen anymore, so animate collapse
            ServiceProvider.get(LoggingService::class.java).log(this, "Animate sheet to collapsed")
            updateFeedstate(STATE_COLLAPSED)
        }
    }

    /**
     * The sheet reports offsets from -1 when hidden through 0 when collapsed to 1 when expanded,
     * so only the hidden-to-collapsed range drives the actions, list offset and button.
     */
    fun onFeedSlide(slideOffset: Float) {
        if (slideOffset <= 0) {
            val slideOffsetActionPercentage = abs(slideOffset)

            feed.offsetChildrenForSlideAnimation(slideOffsetActionPercentage)
            animateActions(slideOffsetActionPercentage)
            updateFabAnimation(slideOffsetActionPercentage)
        }

        animateHomeView(slideOffset)

        feed.onPositionChanged()
    }

    /**
     * Raises the quick actions and logo with progress and staggers the menu rows so later rows
     * trail behind earlier ones.
     */
    private fun animateActions(animationProgress: Float) {
        lin_actions_menuitems.translationY = -(quickActionHintHeightInclBotMargin * animationProgress)

        var heightTranslation = lin_actions_menuitems.height

        // All rows use the height of the quick actions container, not their own height, as the
        // full translation.
        lin_menuitems.children.forEachIndexed { index, view ->
            // The time shift of the individual items
            val shift: Double = (10 - index) * 2 * 0.19

            // calculate an interpolated offset.
            // 0.5 =>  0.5^(2*x)
            // the shift linearly increments the exponent => exponential interpolation
            var offset = (1 - (1F - animationProgress).toDouble().pow(shift)).toFloat()

            // Progress 0 or row index 10 gives exactly 0, and rows past 10 go negative; all are
            // set to 1, which means no translation.
            if (offset <= 0) {
                offset = 1F
            }

            // Row 9 at progress 0.5 interpolates 0.23 to about 0.55, so it sits about 45 percent
            // of the height down; row 0 is almost at 0.
            view.translationY = ((1 - itemInterpolator.getInterpolation(offset))).absoluteValue * heightTranslation
        }

        img_logo.translationY = -(quickActionHintHeightInclBotMargin * animationProgress)
    }

    private fun animateHomeView(animationProgress: Float) {
        // Negative offsets become 0, so the home view fades and rises only when the sheet moves
        // from collapsed toward expanded; at 0.5 it is half transparent.
        val clampedAnimationProgress = MathUtils.constrain(animationProgress, 0F, 1F)

        lin_homeview.translationY = -HOME_VIEW_TRANSLATION_Y * clampedAnimationProgress
        lin_homeview.alpha = 1 - clampedAnimationProgress
    }

    /**
     * The single entry point for moving the sheet. It also disables menu scrolling exactly when
     * the target state is collapsed.
     */
    fun updateFeedstate(newState: Int, scrollToTop: Boolean = false) {
        if (scrollToTop) {
            feed.scrollToTop(false)
        }

        feedBehavior.setStateCompat(coordinatorlayout, newState)
        menuScrollEnabled = newState != STATE_COLLAPSED
    }

    /**
     * Puts the list children at rest for expanded or collapsed and fully offset for hidden, the
     * same values onFeedSlide reaches at offsets 0 and -1.
     */
    private fun adjustListOffsetForFeedState(newState: Int) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Adjust feed children, for state $newState")

        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                feed.offsetChildrenForSlideAnimation(0F)
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                feed.offsetChildrenForSlideAnimation(0F)
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                feed.offsetChildrenForSlideAnimation(1F)
            }
        }

        updatePeekHeight()
    }

    /**
     * Cross-fades the button from the logo layer to the arrow layer while rotating it; at 0.5 both
     * layers have alpha 127 and the rotation is 45 degrees.
     */
    private fun updateFabAnimation(progress: Float) {
        // Throws if the button drawable is not a layer list whose two layers are vector drawables.
        val drawable = fab_actions.drawable as LayerDrawable

        val spencerLayer = drawable.findDrawableByLayerId(R.id.ico_spencer) as VectorDrawable
        val arrowLayer = drawable.findDrawableByLayerId(R.id.ico_arrow) as VectorDrawable

        spencerLayer.setAlpha(((1 - progress) * 255).toInt())
        arrowLayer.setAlpha((progress * 255).toInt())

        fab_actions.rotation = progress * 90
    }

    /**
     * Starting monitoring here and stopping it in onStop means connectivity snackbars show only
     * while the screen is visible.
     */
    override fun onStart() {
        super.onStart()

        connectivityMonitor.startMonitoring(this)
    }

    override fun onStop() {
        super.onStop()

        connectivityMonitor.stopMonitoring(this)
    }

    override fun onDestroy() {
        lifeCycleListener?.let { lifeCycleManager.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Card swiping is off while the sheet is dragging or settling and comes back when it settles.
     * Only settled states are stored.
     */
    fun onBottomSheetStateChanged(newState: Int) {
        when(newState) {
            BottomSheetBehavior.STATE_DRAGGING -> {
                feed.enableSwipe(false)
            }
            BottomSheetBehavior.STATE_SETTLING -> {
                feed.enableSwipe(false)
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                lastSettledSheetState = newState
                feed.offsetChildrenForSlideAnimation(0F)
                // The expanded and collapsed states scroll the menu back to its top.
                scrollView.smoothScrollTo(0, 0)

                feed.enableSwipe(true)
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                val previousState = lastSettledSheetState!!
                lastSettledSheetState = newState
                scrollView.smoothScrollTo(0, 0)

                feed.enableSwipe(true)
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                lastSettledSheetState = newState

                feed.enableSwipe(true)
            }
        }
    }

    /**
     * Always returns false, so the list still scrolls, except for a release on a hidden sheet,
     * which collapses it and is consumed.
     */
    private fun handleFeedTouchEvent(view: View, motionEvent: MotionEvent): Boolean {
        if (lastSettledSheetState == STATE_HIDDEN) {
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    updateFeedstate(STATE_COLLAPSED, true)
                    return true
                }
                else -> {
                }
            }

        }

        // Any event other than up or cancel updates the delta. For example, rawY going from 800 to
        // 760 gives lastScrollDiffY = 40.
        when (motionEvent.action) {
            MotionEvent.ACTION_UP -> {
                lastScrollRawY = null
            }
            MotionEvent.ACTION_CANCEL -> {
                lastScrollRawY = null
            }
            else -> {
                if (lastScrollRawY == null) {
                    lastScrollRawY = motionEvent.rawY.toInt()
                    lastScrollDiffY = 0
                    ServiceProvider.get(LoggingService::class.java).log(this, "Reset scroll y from action ${motionEvent.action}")
                } else {
                    lastScrollDiffY = lastScrollRawY!! - motionEvent.rawY.toInt()
                    lastScrollRawY = motionEvent.rawY.toInt()
                }
            }
        }

        return false
    }

    /**
     * When the feed has no items, it shows loading and empty before the sync starts, and
     * completeSync clears them afterward.
     */
    private fun sync() {
        if (feed.itemCount() == 0) {
            feed.showLoading(true)
            feed.showEmpty(true)
        }

        launch {
            syncFeed(this@NativeDashboardActivity)
        }

        //Fetch latest public config
        GlobalScope.launch(Dispatchers.IO) {
            try {
                publicConfigService.getPublicConfigAsync().await()
            } catch (e: Throwable) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }
        }
    }

    /**
     * Connection loss and reconnecting show snackbars that stay until replaced, while a confirmed
     * connection shows a short one; other updates show nothing.
     */
    private fun onConnectivityUpdate(update: ConnectivityUpdate) {
        when (update) {
            ConnectivityUpdate.NO_INTERNET -> {
                SnackBarUtil.showSnackBar(
                    this,
                    getString(R.string.core_general_feed_notification_error_no_connection),
                    SnackBarUtil.Style.ERROR,
                    Snackbar.LENGTH_INDEFINITE
                )
            }
            ConnectivityUpdate.CONNECTING -> {
                SnackBarUtil.showSnackBar(
                    this,
                    getString(R.string.core_general_feed_notification_connecting),
                    SnackBarUtil.Style.WARNING,
                    Snackbar.LENGTH_INDEFINITE
                )
            }
            ConnectivityUpdate.CONNECTED -> {
                SnackBarUtil.showSnackBar(
                    this,
                    getString(R.string.core_general_feed_notification_connected),
                    SnackBarUtil.Style.CONFIRMATION,
                    Snackbar.LENGTH_SHORT
                )
            }
            else -> {

            }
        }
    }

    private fun loadLifeCycleListener() {
        // Of these callbacks, only a language change does anything: it rebuilds the menu so labels
        // use the new language. A push is never handled here.
        lifeCycleManager.addEventListener(object: ILifeCycleEventListener {
            override fun onAppLaunch() {

            }

            override fun onUserInfoReceived(user: SpencerUser) {

            }

            override fun onLanguageChanged(newLanguage: String) {
                loadMenuItems()
            }

            override fun onPushReceived(push: PushModel): Boolean {
                return false
            }

            override fun onLogout() {

            }

            override fun onConnectivityUpdate(update: ConnectivityUpdate) {

            }

            override fun onLogin(isNewUser: Boolean) {

            }

            override fun onBackground() {

            }

            override fun onAppUpdate(versionData: AppVersionUpdateModel) {

            }

            override fun onForeground() {

            }

        }.also { lifeCycleListener = it })
    }

    internal fun analyticsTrack() {
        spencerHomeAnalytics.trackScreenHome()
        // Stores the current number of feed cards in the analytics environment.
        coreAnalytics.getsEnvironment().amountOfFeedCards = feedService.getImmutableFeedCards().size
    }

    /**
     * Rebuilds the menu and hides loading, showing the empty state only when the feed ended with
     * zero items.
     */
    internal fun completeSync() {
        loadMenuItems()

        feed.showLoading(false)
        feed.showEmpty(feed.itemCount() == 0)
    }

}
