/*
 * Base activity that the app's screens extend. It provides shared lifecycle wiring, event-bus
 * listeners, navigation helpers, error and loading display, result callbacks and screen analytics.
 * onCreate creates the coroutine job, pushes the class onto the navigation stack and builds two
 * bus listeners in init. onResume registers those listeners on GlobalBus and onPause unregisters
 * them, so bus events are handled only while the activity is in the foreground. onStart sends a
 * screen-tracking event when a module analytics name was supplied, and onDestroy disposes Rx
 * subscriptions, removes the lifecycle listener and cancels the coroutine job.
 */
package co.galvania.android.core.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerModuleAnalytics
import co.galvania.android.core.analytics.AnalyticsUtils
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.coreabstractions.ConfigAware
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.rx.safeDispose
import co.galvania.android.core.utils.safeUnregister
import co.galvania.android.core.view.LoadingView
import co.galvania.android.core.workflow.WorkFlowGroup
import co.galvania.android.core.workflow.WorkFlowNavigator
import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.bus.events.SessionExpiredEvent
import com.obravia.android.spencer.core.bus.events.SnackBarEvent
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.squareup.otto.Subscribe
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import java.util.Stack
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.asCoroutineDispatcher
import org.koin.android.ext.android.inject

abstract class CoreActivity : AppCompatActivity(), CoroutineScope, ConfigAware {

    /**
     * Rx subscriptions added by subclasses are collected here and disposed together in onDestroy.
     */
    protected val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Holds a single callback, set by the three-argument startActivityForResult and read in
     * onActivityResult; each new call replaces the previous callback.
     */
    var activityResultCallback: ActivityResultCallback? = null

    val coreAnalytics : SpencerCoreAnalytics by inject()
    private val localeManager : LocaleManager by inject()

    /**
     * Decides which tracking call trackScreen makes; the default is an overview tracker with an
     * empty card type.
     */
    open val analyticsTrackerTrackerType: AnalyticsTrackerType = OverviewTracker("")
    /**
     * Read once from the "module_analytics_name" intent extra; it is empty when the extra or the
     * intent is missing, which turns off default tracking.
     */
    open val moduleAnalyticsName: String by lazy {
        intent?.getStringExtra("module_analytics_name") ?: ""
    }
    open val entryPoint: GenericAnalyticsEntryPoint by lazy {
        // The "details" extra is upper-cased and passed to valueOf, so "overview" becomes
        // OVERVIEW; a missing extra falls back to OVERVIEW, and text with no matching constant
        // makes valueOf throw IllegalArgumentException.
        val entryPointString = intent?.getStringExtra("details")?.toUpperCase() ?: "OVERVIEW"
        GenericAnalyticsEntryPoint.valueOf(entryPointString)
    }

    open val useDefaultTracker : Boolean by lazy {
       // Default tracking runs only when a module analytics name was supplied.
       moduleAnalyticsName.isNotEmpty()
    }

    /**
     * Each instance pushes its own class here in onCreate; the stack belongs to this instance.
     */
    private val navigationStack = Stack<Class<CoreActivity>>()
    private var mSessionExpiredListener: Any? = null
    private var snackBackEventListener: Any? = null
    /**
     * When set, this replaces the default back behaviour instead of adding to it.
     */
    private var customOnBackPressed : (()->Unit)? = null

    private lateinit var job: Job

    /**
     * Each access combines the job with a dispatcher that posts to the main looper, so coroutines
     * launched in this scope run on the UI thread and are cancelled with the job; the job only
     * exists once onCreate has run.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Handler(Looper.getMainLooper()).asCoroutineDispatcher()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // A null saved state is replaced with Bundle.EMPTY before the superclass sees it.
        super.onCreate(savedInstanceState ?: Bundle.EMPTY)
        // Window features must be requested before any content is added, so subclasses need to
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        requestWindowFeature(Window.FEATURE_PROGRESS)

        job = Job()
        navigationStack.push(javaClass)

        init()
    }

    private fun init() {
        // This registration is removed again in onDestroy.
        LifeCycleManager.ContextAware.registerListener(this)
        // Otto finds handlers by the @Subscribe annotation on the registered object, so each
        // listener is an anonymous object; both are built once here and reused across every resume
        // and pause.
        mSessionExpiredListener = object {
            @Suppress("UNUSED")
            @Subscribe
            fun onReceiveLoginEvent(event: SessionExpiredEvent) {
                // A session-expired event routes the user to the session-expired screen.
                handleTokensExpired()
            }
        }

        snackBackEventListener = object {
            @Subscribe
            fun receivedSnackBarEvent(event: SnackBarEvent) {
                // The snackbar is shown first, and then subclasses receive the same event through
                // onReceivedSnackBarEvent.
                SnackBarUtil.showSnackBar(this@CoreActivity, event.message, event.style, event.duration)
                onReceivedSnackBarEvent(event)
            }
        }
    }

    fun setOnBackPressed(action: (() -> Unit)?) {
        customOnBackPressed = action
    }

    override fun onBackPressed() {
        // With no custom action the platform default runs; when one is set, only the custom action
        // runs.
        if (customOnBackPressed == null) {
            super.onBackPressed()
        }

        customOnBackPressed?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // The listeners exist by now because init runs in onCreate, and onCreate always comes
        // before onResume.
        GlobalBus.getInstance().register(mSessionExpiredListener!!)
        GlobalBus.getInstance().register(snackBackEventListener!!)
    }


    override fun onPause() {
        super.onPause()
        // These calls pair with the registrations in onResume.
        GlobalBus.getInstance().safeUnregister(mSessionExpiredListener!!)
        GlobalBus.getInstance().safeUnregister(snackBackEventListener!!)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so returning to this screen from another activity tracks it
        // again.
        if (useDefaultTracker) {
            trackScreen()
        }
    }

    override fun onDestroy() {
        // Subscriptions are disposed and the config listener registered in init removed before the
        // platform teardown; the coroutine job is cancelled last.
        compositeDisposable.safeDispose()
        LifeCycleManager.ContextAware.unregisterListener(this)
        super.onDestroy()
        job.cancel(CancellationException("Activity Destroyed"))
    }

    /**
     * Gets the Rootview of the current layout. When the first child of the content view is a
     * coordinator layout, that child is returned instead.
     */
    val rootview: View
        get() {
            val rootView : View = findViewById(android.R.id.content)

            // If the content view's first child is a CoordinatorLayout, that child is returned; if
            // the first child is, for example, a LinearLayout, the content view itself is
            // returned.
            return if (rootView is ViewGroup && rootView.childCount > 0 && rootView.getChildAt(0) is CoordinatorLayout) {
                rootView.getChildAt(0)
            } else {
                rootView
            }
        }

    /**
     * Shows LoadingView Component.
     */
    fun showLoadingView(view: LoadingView, showLoading: Boolean) {
        // GONE, not INVISIBLE, so the hidden view takes no layout space.
        view.visibility = if (showLoading) View.VISIBLE else View.GONE
    }

    /**
     * Shows SkeletonViewGroup Component.
     */
    fun showLoadingView(skeletonViewGroup: SkeletonViewGroup, showLoading: Boolean) {
        // The skeleton's loading state and its visibility are switched together.
        skeletonViewGroup.showLoading(showLoading)
        skeletonViewGroup.visibility = if (showLoading) View.VISIBLE else View.GONE
    }

    /**
     * Builds a URI from the configured routing scheme and the "core/onboarding/session_expired"
     * path, then navigates with the application's route manager; the application must be an
     * ApplicationController, or the cast throws ClassCastException.
     */
    private fun handleTokensExpired() {
        (application as ApplicationController).spencerConfig
        (application as ApplicationController).routeManager.navigate(this, createUriBuilder(SpencerConfig.getRoutingScheme(this), "core/onboarding/session_expired").build())
    }

    /**
     * Routes the same way as handleTokensExpired, but to the "core/version/outdated" path, and
     * logs a line first.
     */
    private fun handleVersionOutdated() {
        (application as ApplicationController).spencerConfig
        val routeManager = (application as ApplicationController).routeManager
        ServiceProvider.get(LoggingService::class.java).log(this, "Routing to version")
        routeManager.navigate(this, createUriBuilder(SpencerConfig.getRoutingScheme(this), "core/version/outdated").build())
    }

    /**
     * This implementation provides a default flag for the Activity which represents the
     * desired behaviour that the activity will be popped off the stack.
     */
    open fun popBackToActivityOrRoot(activity: Class<out Activity>, extras: Bundle? = null) {
        val intent = Intent(this, activity)
        // If an instance of the target exists, CLEAR_TOP finishes the activities above it and
        // SINGLE_TOP hands it the intent through onNewIntent instead of recreating it; if no
        // instance exists, a new one is started.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        extras?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /**
     * This method handles simple error scenarios by showing the corresponding information on a SnackBar
     * combined with an action button associated to the clickListener
     *
     * @param e
     * @param clickListener
     */
    fun showError(e: Throwable, clickListener: View.OnClickListener?) {
        SnackBarUtil.showSnackBar(this, e, clickListener, null)
    }

    fun showError(errorView: ErrorView, e: Throwable, retryListener: View.OnClickListener? = null, @StringRes retryTextResourceId: Int? = null) {
        // ErrorResolver turns the throwable into a title, body and image; the retry label is read
        // from the string resource only when one is given, otherwise it is null.
        showErrorView(errorView, ErrorResolver.resolveError(this, e), if (retryTextResourceId != null) this.getString(retryTextResourceId) else null, retryListener)
    }

    /**
     * Shows an error View.
     */
    fun showErrorView(errorView: ErrorView?,
                      error: ErrorResolver.Error,
                      errorButtonTitle: String?,
                      errorButtonListener: View.OnClickListener?) {
        // A null errorView makes this call do nothing; the screen name is passed along with the
        // error details.
        errorView?.showError(error.title, error.body, errorButtonTitle, errorButtonListener, resources.getDrawable(error.img), error.exception, getScreenName())
    }

    /**
     * Show a loading  dialog as an overlay.
     * @param loadingText the text which is shown below the loading animation
     *
     * @return the BlockingDialog
     */
    fun showLoadingOverlay(loadingText: String?): BlockingDialog {
        // The existing overlay is looked up by its tag, so repeated calls reuse one dialog instead
        // of stacking several.
        val fragment = supportFragmentManager.findFragmentByTag("loadingOverlay")

        val loadingOverlay = fragment as? BlockingDialog ?: BlockingDialog.createInstance(loadingText)

        when {
            (!loadingOverlay.isVisible) and (!loadingOverlay.isAdded) -> {
                loadingOverlay.show(supportFragmentManager, "loadingOverlay")
                supportFragmentManager.executePendingTransactions()
            }
            else -> loadingOverlay.showLoading()
        }

        return loadingOverlay
    }

    /**
     * Show confirmation message in snackbar style
     */
    fun showConfirmation(act: CoreActivity, message: String) {
        // The duration is passed as 0.
        SnackBarUtil.showSnackBar(act, message, SnackBarUtil.Style.CONFIRMATION, 0)
    }

    /**
     * Creates a [UriBuilder] for the given scheme and path.
     */
    fun createUriBuilder(scheme: String, path: String): UriBuilder {
        return SpencerUriBuilder(scheme).setPath(path)
    }

    /**
     * After succeeding a point in a sequential workflow like for example the onboarding one,
     * this method navigates to the next point in the workflow and finishes.
     */
    fun finishForWorkFlow(workFlowNavigator: WorkFlowNavigator, workFlowGroup: WorkFlowGroup, routeOptions: RouteOptions) {
        // Navigation to the next workflow step starts before this activity finishes.
        workFlowNavigator.navigateToNextFlow(this, workFlowGroup, routeOptions)
        finish()
    }

    fun startActivityForResult(intent: Intent, requestCode: Int, callback: ActivityResultCallback) {
        activityResultCallback = callback
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Once state has been saved the callback is skipped, although the superclass still
        // receives the result.
        if (!supportFragmentManager.isStateSaved) {
            activityResultCallback?.result(requestCode, resultCode, data)
        }
    }

    /**
     * Returns the same name that is being used for analytics tracking. Use this method
     * to identify the current screen
     *
     * @return screen name
     */
    abstract fun getScreenName(): String?


    /**
     * Creates a new [RxPermissions] instance bound to this activity.
     *
     * @return the permission instance
     */
    fun rxPermissions(): RxPermissions {
        return RxPermissions(this)
    }

    private fun trackScreen() {
        // The when branches on the tracker's type and casts it to read that tracker's own fields;
        // the entry point value is upper-cased and mapped to the matching module analytics enum,
        // and valueOf throws if there is no match.
        analyticsTrackerTrackerType.let {
            when(analyticsTrackerTrackerType){
                is OverviewTracker -> {
                    coreAnalytics.spencerModuleAnalytics.trackScreenOverview(
                            moduleAnalyticsName,
                            SpencerModuleAnalytics.ScreenOverviewEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                            (it as OverviewTracker).cardType,
                            AnalyticsUtils.createAccessTime())
                }
                is DetailTracker -> {
                    coreAnalytics.spencerModuleAnalytics.trackScreenDetail(
                            moduleAnalyticsName,
                            SpencerModuleAnalytics.ScreenDetailEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                            (it as DetailTracker).itemId,
                            it.itemName,
                            it.cardType,
                            AnalyticsUtils.createAccessTime())
                }
                is ActionTracker -> {
                    coreAnalytics.spencerModuleAnalytics.trackScreenAction(
                            moduleAnalyticsName,
                            SpencerModuleAnalytics.ScreenActionEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                            (it as ActionTracker).actionName,
                            it.cardType,
                            AnalyticsUtils.createAccessTime())
                }
            }
        }
    }

    /**
     * Hook for subclasses, called after the default snackbar is shown; it does nothing by default.
     */
    open fun onReceivedSnackBarEvent(event: SnackBarEvent) {

    }

    /**
     * Config changes are ignored here unless a subclass overrides this.
     */
    override fun onConfigChanged() {}

    fun getLocaleString(res: Int): String {
        val locale: Locale = localeManager.fetchPreferredLocale()
        // force the preferred locale only when the application context uses a different one
        if(localeManager.currentLocale(applicationContext).toLanguageTag() != localeManager.fetchPreferredLocale().toLanguageTag()){
            localeManager.forceLocale(applicationContext, locale)
        }

        // The string is resolved from the application context, not from this activity.
        return applicationContext.getString(res)
    }

}
