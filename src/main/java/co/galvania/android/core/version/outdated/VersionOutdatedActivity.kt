/*
 * Shows a screen telling the user an app update is available, asks VersionService for the latest
 * version, and shows an update button plus, when the update is not forced, a skip button that
 * leads to the entry screen. The request shows an animated loading indicator through showloading
 * while it runs. A failed request opens a dialog whose retry button runs the request again. Back
 * navigation depends on forcedUpdate, which is only set once a version has arrived.
 */
package co.galvania.android.core.version.outdated

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerIntakeAnalytics
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.EntryActivity
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.replaceAppName
import co.galvania.android.core.version.VersionService
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import java.util.ArrayList

class VersionOutdatedActivity : CoreActivity() {

    val spencerUriBuilder: SpencerUriBuilder by inject()
    val routeManager: RouteManager by inject()

    private val disposables: MutableList<Disposable> = ArrayList()

    companion object IntentFactory {
        // Builds an explicit intent for this screen, which callers pass to startActivity.
        fun create(context: Context) = Intent(context, VersionOutdatedActivity::class.java)
    }

    private var animationCounter = 0
    private var loadingText: String? = null
    private val ANIMATION_MAX_LENGTH_DOTS = 3
    private val ANIMATION_PAUSE_MS = 300L

    private var animationRunning = false

    val versionService: VersionService by inject()

    /**
     * Stays null until the first successful version response; onBackPressed reads it to choose
     * what back does.
     */
    private var forcedUpdate: Boolean? = null

    override fun getScreenName() = "screen_core_update_available"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.version_outdated_activity)
        findViewById<NoveTextView>(R.id.versionOutdatedDescription)?.text =
                getString(R.string.core_update_body).replaceAppName(this)

        coreAnalytics.spencerIntakeAnalytics.trackScreenUpdate()

        getLatestVersion()
    }

    override fun onStop() {
        disposables.forEach {
            it.dispose()
        }
        disposables.clear()
        super.onStop()
    }

    /**
     * The update button is always shown, while the cancel button is shown only when force is
     * false. Each successful load sets the click listeners again.
     */
    private fun loadButtons(force: Boolean, downloadUri: String) {

        findViewById<NoveButton>(R.id.btn_update).visibility = View.VISIBLE
        findViewById<NoveButton>(R.id.btn_update).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        coreAnalytics.spencerIntakeAnalytics.trackUpdate(SpencerIntakeAnalytics.UpdateAction.INSTALLED)
                        openDownloadUri(downloadUri)
                    }
                })

        if (!force) {
            findViewById<NoveTextView>(R.id.btn_cancel).visibility = View.VISIBLE
            findViewById<NoveTextView>(R.id.btn_cancel).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            coreAnalytics.spencerIntakeAnalytics.trackUpdate(SpencerIntakeAnalytics.UpdateAction.SKIPPED)
                            openDashboard()
                        }
                    })
        }
    }

    /**
     * Results are observed on the main thread because both handlers and showloading touch views.
     * doOnSubscribe turns the loading indicator on, and completion or error turns it off.
     */
    internal fun getLatestVersion() {

        versionService.requestLatestVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .bindOnLifecycle(Lifecycle.Event.ON_START, this)
                .doOnSubscribe({
                    showloading(true)
                })
                .doOnComplete({
                    showloading(false)
                })
                .doOnError({
                    showloading(false)
                })
                .subscribe({ version ->
                    loadButtons(version.force, version.download_uri)
                    // Set after the buttons are in place. Until a version succeeds, back presses
                    // are ignored.
                    forcedUpdate = version.force
                }, { error ->
                    showErrorDialog(View.OnClickListener {
                        // Retry issues a fresh request and hides both buttons so that buttons from
                        // the earlier load are not shown while it runs. The error is passed to the
                        // dialog only when it is an ApiException; any other error passes null.
                        getLatestVersion()

                        // while a reload occurs, hide the action buttons
                        findViewById<NoveTextView>(R.id.btn_cancel).visibility = View.GONE
                        findViewById<NoveButton>(R.id.btn_update).visibility = View.GONE
                    }, error as? ApiException)

                    ServiceProvider.get(LoggingService::class.java).log(this@VersionOutdatedActivity, error)
                })
    }

    private fun openDownloadUri(downloadUri: String) {
        try {
            // Opens the download URI with ACTION_VIEW. If no installed app can handle it, the
            // catch shows a retry dialog for the same URI and logs the exception.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUri)))
        } catch (exception: ActivityNotFoundException) {
            showErrorDialog(View.OnClickListener {
                openDownloadUri(downloadUri)
            })
            ServiceProvider.get(LoggingService::class.java).log(this@VersionOutdatedActivity, exception)
        }
    }

    internal fun showErrorDialog(retryListener: View.OnClickListener, apiException: ApiException? = null) {
        val dialog = BasicDialogFragment.getInstance(
                getString(R.string.core_update_alert_title),
                getString(R.string.core_update_alert_body),
                getString(R.string.core_general_cancel),
                getString(R.string.core_general_retry),
                apiException)

        // The left button only dismisses the dialog. The right button runs the retry listener
        // first and then dismisses.
        dialog.btnLeftListener = View.OnClickListener { view ->
            dialog.dismiss()
        }

        dialog.btnRightListener = View.OnClickListener { view ->
            retryListener.onClick(view)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "error_dialog")
    }

    /**
     * A non-forced update goes to the dashboard, and a forced one finishes only this screen. While
     * forcedUpdate is null nothing happens, and super is never called, so the press is swallowed.
     */
    override fun onBackPressed() {
        forcedUpdate?.let {
            if (!it) {
                openDashboard()
            } else {
                finish()
            }
        }
    }

    private fun openDashboard() {
        startActivity(EntryActivity.createIntent(this@VersionOutdatedActivity))
        // finishAffinity also closes the activities below this one in the task, so back from the
        // dashboard cannot return here.
        finishAffinity()
    }

    /**
     * startAnimation returns early if a loop is already running, so showing the indicator twice
     * starts only one loop.
     */
    fun showloading(show: Boolean) {
        if (show) {
            loadingText = getString(R.string.core_general_loading).toUpperCase()
            findViewById<LinearLayout>(R.id.txt_loading).visibility = View.VISIBLE
            startAnimation()

        } else {
            stopAnimation()
            findViewById<LinearLayout>(R.id.txt_loading).visibility = View.GONE
        }
    }

    fun isLoading() = animationRunning

    private fun startAnimation() {
        if (animationRunning) {
            return
        }
        animationRunning = true
        animationCounter = 0
        scheduleNextFrame()
    }

    /**
     * Each frame shows animationCounter dots and then advances the counter. For example, a counter
     * of 3 shows "...", becomes 4, which exceeds the maximum of 3, and is reset to 0, so the next
     * frame is empty. The frame then reposts itself after 300 ms.
     */
    private fun scheduleNextFrame() {
        if (!animationRunning) {
            return
        }

        val dotCount = ".".repeat(animationCounter)
        animationCounter++
        findViewById<NoveTextView>(R.id.txt_loadingdots).text = dotCount
        if (animationCounter > ANIMATION_MAX_LENGTH_DOTS) {
            animationCounter = 0
        }
        findViewById<NoveTextView>(R.id.txt_loadingdots).postDelayed({ scheduleNextFrame() }, ANIMATION_PAUSE_MS)
    }

    /**
     * Only clears the flag. An already posted frame still runs once, returns at the check, and
     * posts nothing further.
     */
    private fun stopAnimation() {
        animationRunning = false
    }
}
