/*
 * Base Fragment that inflates an optional layout, owns a CompositeDisposable, and forwards error
 * display, loading overlays and permission requests to its host when that host is a CoreActivity.
 * In onStart, if the launching Intent carried a non-empty module_analytics_name extra, it reports
 * one screen event. The runtime type of analyticsTrackerTrackerType picks an overview, detail or
 * action event. The entry point comes from the "details" argument, mapped to
 * GenericAnalyticsEntryPoint and then by name to the matching SpencerModuleAnalytics enum.
 */
package co.galvania.android.core.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytic.SpencerModuleAnalytics
import co.galvania.android.core.analytics.AnalyticsUtils
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.rx.safeDispose
import co.galvania.android.core.view.LoadingView

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

abstract class CoreFragment(private val layoutRes: Int? = null) : Fragment() {
    /**
     * By default the fragment reports overview screens; subclasses override this to report detail
     * or action screens instead.
     */
    open val analyticsTrackerTrackerType: AnalyticsTrackerType = OverviewTracker("")
    abstract fun getScreenName(): String?

    protected val compositeDisposable = CompositeDisposable()

    /**
     * Read lazily on first access, so it reflects the activity's Intent at that moment; a missing
     * activity or extra gives an empty name, which turns default tracking off.
     */
    open val moduleAnalyticsName by lazy { activity?.intent?.getStringExtra("module_analytics_name") ?: "" }

    open val entryPoint by lazy {
        // With no "details" argument this falls back to OVERVIEW; an upper-cased argument that
        // matches no constant makes valueOf throw IllegalArgumentException.
        GenericAnalyticsEntryPoint.valueOf(arguments?.getString("details")?.toUpperCase() ?: "OVERVIEW")
    }

    open val useDefaultTracker by lazy { moduleAnalyticsName.isNotEmpty() }

    val coreActivity
        get() = activity as? CoreActivity

    override fun onDestroy() {
        // Subscriptions added to compositeDisposable live until the fragment itself is destroyed,
        // not only until its view is.
        compositeDisposable.safeDispose()
        super.onDestroy()
    }

    fun showError(
        errorView: ErrorView,
        e: Throwable,
        retryListener: View.OnClickListener? = null,
        retryTextResourceId: Int? = null
    ) {
        coreActivity?.showError(errorView, e, retryListener, retryTextResourceId)
        // Without a CoreActivity host the error is shown nowhere; only this log entry records it.
        if (coreActivity == null)
            ServiceProvider.get(LoggingService::class.java).log(this, "Parent activity is not a CoreActivity")
    }

    fun showErrorView(
        errorView: ErrorView,
        error: ErrorResolver.Error,
        errorButtonTitle: String?,
        errorButtonListener: View.OnClickListener?
    ) {
        errorView.showError(
            errorTitle = error.title,
            errorMessage = error.body,
            errorButtonTitle = errorButtonTitle,
            errorBottonListener = errorButtonListener,
            errorImage = if (error.img == -1) null else resources.getDrawable(error.img),
            exception = error.exception,
            screenName = getScreenName()
        )
    }

    fun showLoadingView(view: LoadingView, showLoading: Boolean) {
        // GONE rather than INVISIBLE, so a hidden loader takes no layout space.
        view.visibility = if (showLoading) View.VISIBLE else View.GONE
    }

    fun showLoadingView(skeletonViewGroup: SkeletonViewGroup, showLoading: Boolean) {
        // The skeleton's own loading state is switched as well as its visibility.
        skeletonViewGroup.showLoading(showLoading)
        skeletonViewGroup.visibility = if (showLoading) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning to the fragment reports the screen again.
        if (useDefaultTracker) trackScreen()
    }

    /**
     * With no layoutRes the superclass is asked, and no layout id is passed to Fragment(), so no
     * view is created here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutRes != null) inflater.inflate(layoutRes, container, false) else
            super.onCreateView(inflater, container, savedInstanceState)

    /**
     * Returns null when the host is not a CoreActivity, so callers must allow for a missing
     * dialog.
     */
    fun showLoadingOverlay(loadingText: String? = null): BlockingDialog? = coreActivity?.showLoadingOverlay(loadingText)

    fun rxPermission(): RxPermissions? = coreActivity?.rxPermissions()

    private fun trackScreen() {
        // Each branch maps entryPoint.value by name to a SpencerModuleAnalytics enum and throws if
        // no constant matches. The safe calls skip tracking if the host is not a CoreActivity or
        // has no analytics.
        when (val tracker = analyticsTrackerTrackerType) {
            is OverviewTracker ->
                coreActivity?.coreAnalytics?.spencerModuleAnalytics?.trackScreenOverview(
                    moduleAnalyticsName,
                    SpencerModuleAnalytics.ScreenOverviewEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                    tracker.cardType,
                    AnalyticsUtils.createAccessTime()
                )
            is DetailTracker -> coreActivity?.coreAnalytics?.spencerModuleAnalytics?.trackScreenDetail(
                moduleAnalyticsName,
                SpencerModuleAnalytics.ScreenDetailEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                tracker.itemId,
                tracker.itemName,
                tracker.cardType,
                AnalyticsUtils.createAccessTime()
            )
            is ActionTracker -> coreActivity?.coreAnalytics?.spencerModuleAnalytics?.trackScreenAction(
                moduleAnalyticsName,
                SpencerModuleAnalytics.ScreenActionEntryPoint.valueOf(entryPoint.value.toUpperCase()),
                tracker.actionName,
                tracker.cardType,
                AnalyticsUtils.createAccessTime()
            )
        }
    }
}
