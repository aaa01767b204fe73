package co.galvania.android.core.coreabstractions

import android.os.Handler
import android.os.Looper

import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.version.models.AppVersionUpdateModel

import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Abstracts the instance state related implementation into a single abstract class.
 *
 * This class implements [CoroutineScope] on the main thread; its job is cancelled when the app
 * goes to the background and recreated when it returns to the foreground.
 */
abstract class StateAwareInstance() : CoroutineScope, ILifeCycleEventListener, ConfigAware {

    private val rootJob by lazy { SupervisorJob() }
    private var job = Job()

    /**
     * Builds a fresh main-looper dispatcher on every access and always uses the current job.
     * Coroutines launched before a cancel stay tied to the old job.
     */
    override val coroutineContext: CoroutineContext
        get() = job+Handler(Looper.getMainLooper()).asCoroutineDispatcher()

    override fun onBackground() {
        // Until onForeground replaces the job, coroutines launched in this scope start already
        // cancelled.
        job.cancel()
    }

    override fun onForeground() {
        recreateJob()
    }

    /**
     * These callbacks do nothing by default, so subclasses override only what they need.
     */
    override fun onLogin(isNewUser: Boolean) = Unit

    override fun onLogout() = Unit

    override fun onAppLaunch() = Unit

    override fun onAppUpdate(versionData: AppVersionUpdateModel) = Unit

    override fun onConfigChanged() = Unit

    override fun onLanguageChanged(newLanguage: String) = Unit

    override fun onConnectivityUpdate(update: ConnectivityUpdate) = Unit

    override fun onUserInfoReceived(user: SpencerUser) = Unit

    override fun onPushReceived(push: PushModel) = false

    private fun recreateJob() {
        // An active job is kept, so repeated foreground events never detach coroutines that are
        // still running.
        if (job.isCancelled) {
            job = Job()
        }
    }
}
