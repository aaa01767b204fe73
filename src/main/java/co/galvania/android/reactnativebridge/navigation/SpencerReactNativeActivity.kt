/*
 * Hosts one React Native screen in a ReactRootView, reading its module name, initial props,
 * close-on-result flag, hash and light-mode flag from intent extras written by the companion's
 * create. onCreate mounts the root view through loadApp, which passes the initial props as launch
 * options, and then forces the preferred locale. Lifecycle, key, back, new-intent and
 * activity-result callbacks go to the application's shared ReactInstanceManager when the host
 * already has an instance. Focus and lifecycle events are tagged with a random per-activity
 * instanceId. Permission results are held as a callback and delivered on the next onResume.
 */
package co.galvania.android.reactnativebridge.navigation

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.events.AndroidLifecycleEvents
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEventTypes
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEvents
import co.galvania.android.reactnativebridge.events.SpencerRNEvents

import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.devsupport.DoubleTapReloadRecognizer
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

import com.google.gson.reflect.TypeToken

import java.util.UUID

import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent
import org.koin.core.inject

open class SpencerReactNativeActivity : CoreActivity(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

	/**
	 * Null until loadApp runs and again after onDestroy; loadApp throws if it is not null, so the
	 * view is mounted at most once per activity.
	 */
	protected var mReactRootView: ReactRootView? = null
	private val localeManager: LocaleManager by inject()

	/**
	 * Koin resolves aggregatedConfig lazily, on the first create call.
	 */
	companion object IntentFactory : KoinComponent {

		private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by inject()
		// Key under which launchOptions also stores the whole props map as a JSON string, next to
		// the flattened entries.
		private const val BUNDLE_INITIAL_PROPERTIES = "initialPropertiesFromAndroid"
		const val KEY_REACT_NATIVE_MODULE = "KEY_REACT_NATIVE_MODUlE"
		const val KEY_SPENCER_MODULE = "KEY_SPENCER_MODUlE"
		const val KEY_INITIAL_PROPS = "KEY_INITIAL_PROPS"
		const val KEY_INSTANCE_ID = "instanceId"
		const val KEY_ANALYTICS_NAME = "moduleAnalyticsName"
		const val KEY_CLOSE_ON_RESULT = "KEY_CLOSE_ON_RESULT"
		const val KEY_RN_ACTIVITY_HASH = "KEY_RN_ACTIVITY_HASH"
		const val KEY_LIGHT_MODE = "lightMode"
		// When closeOnResult is true, a child result with this code makes onActivityResult finish
		// this screen as well.
		const val PROPEGATE_CLOSE_ACTIONS_RESULT = 999

		// Props travel as a JSON string and are parsed back by initialProperties; each call
		// without rnActivityHash gets a fresh random UUID, and the intent returned is the one
		// handed back by applyToIntent.
		@JvmOverloads
		fun create(
			activity: CoreActivity,
			reactNativeModuleName: String,
			spencerModuleName: String,
			initialProperties: Map<String, Any?>,
			closeOnResult: Boolean = false,
			analyticsName: String = spencerModuleName,
			rnActivityHash: String = UUID.randomUUID().toString(),
			lightMode: Boolean = false
		): Intent {
			val intent = Intent(activity, SpencerReactNativeActivity::class.java).apply {
				putExtra(KEY_REACT_NATIVE_MODULE, reactNativeModuleName)
				putExtra(KEY_SPENCER_MODULE, spencerModuleName)
				putExtra(KEY_INITIAL_PROPS, GsonParser.singleton.GsonDataToString(initialProperties))
				putExtra(KEY_CLOSE_ON_RESULT, closeOnResult)
				putExtra(KEY_ANALYTICS_NAME, analyticsName)
				putExtra(KEY_RN_ACTIVITY_HASH, rnActivityHash)
				putExtra(KEY_LIGHT_MODE, lightMode)
			}
			return aggregatedConfig.applyToIntent(intent, spencerModuleName)
		}
	}

	/**
	 * Used in onKeyUp to detect a double tap on R, which reloads JS in developer mode.
	 */
	private val mDoubleTapReloadRecognizer = DoubleTapReloadRecognizer()
	/**
	 * Set by onRequestPermissionsResult, then run and cleared in onResume.
	 */
	private var mPermissionsCallback: Callback? = null
	private var mPermissionListener: PermissionListener? = null
	/**
	 * While true, onBackPressed ignores the back press entirely.
	 */
	var isDialogOpen = false

	/**
	 * React Native calls this when JS does not handle back; it calls super directly because this
	 * class's onBackPressed would send the press back to the instance manager.
	 */
	override fun invokeDefaultOnBackPressed() {
		super.onBackPressed()
	}

	/**
	 * Falls back to an empty string when the intent has no module extra.
	 */
	override fun getScreenName(): String {
		return reactNativeModuleName
	}

	private fun getMainComponentName(): String {
		return reactNativeModuleName
	}

	protected fun createReactActivityDelegate(): ReactActivityDelegate {
		return ReactActivityDelegate(this, getMainComponentName())
	}

	/**
	 * super must run first so the intent and injected members are usable; loadApp then reads the
	 * lazy extras before the locale is forced.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		loadApp(reactNativeModuleName)
		forceLocale()
	}

	/**
	 * Read once from the intent; open so subclasses can supply the module another way.
	 */
	internal open val reactNativeModuleName: String by lazy {
		intent.getStringExtra(KEY_REACT_NATIVE_MODULE) ?: ""
	}

	internal open val spencerModuleName: String? by lazy {
		intent.getStringExtra(KEY_SPENCER_MODULE)
	}

	/**
	 * Parses the JSON extra back into a map; a parse exception is logged and gives null, and so
	 * does a non-map result. Null skips the extra keys, so launchOptions is also null. Otherwise
	 * instanceId and analytics name are added, overwriting same-named keys. Example: {"userId":7}
	 * becomes userId=7.0 (Gson reads numbers as Double), instanceId=<uuid>,
	 * moduleAnalyticsName=<name or "">.
	 */
	private val initialProperties: Map<String, Any>? by lazy {
		return@lazy GsonParser.singleton.let { parser ->
			return@let intent.getStringExtra(KEY_INITIAL_PROPS)?.let { initialPropJson ->
				try {
					return@let parser.gson.fromJson(
						initialPropJson, object : TypeToken<Map<String, Any>>() {}.type
					) as? Map<String, Any>
				} catch (e: Exception) {
					ServiceProvider.get(LoggingService::class.java).log(parser, e)
				}
				return@let null
			}
		}?.toMutableMap()?.apply {
			put(KEY_INSTANCE_ID, instanceId)
			put(KEY_ANALYTICS_NAME, intent.getStringExtra(KEY_ANALYTICS_NAME) ?: "")
		}?.toMap()
	}

	internal val closeOnResult: Boolean by lazy {
		intent.getBooleanExtra(KEY_CLOSE_ON_RESULT, false)
	}

	internal open val rnActivityHash: String by lazy {
		intent.getStringExtra(KEY_RN_ACTIVITY_HASH) ?: ""
	}

	internal open val lightMode: Boolean by lazy {
		intent.getBooleanExtra(KEY_LIGHT_MODE, false)
	}

	/**
	 * Runs only with a live instance: pause the manager, then send WILL_UNFOCUS, then ON_PAUSE.
	 */
	override fun onPause() {
		super.onPause()
		if (reactNativeHost.hasInstance()) {
			reactNativeHost.reactInstanceManager.onHostPause(plainActivity)
			RNScreenLifecycleEvents.sendEvent(
				RNScreenLifecycleEventTypes.WILL_UNFOCUS, instanceId
			)
			SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_PAUSE, instanceId)
		}
	}

	/**
	 * Unlike onPause and onResume, these events are sent without checking for a host instance.
	 */
	override fun onStart() {
		super.onStart()
		RNScreenLifecycleEvents.sendEvent(
			RNScreenLifecycleEventTypes.WILL_FOCUS, instanceId
		)
		SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_START, instanceId)
	}

	override fun onStop() {
		super.onStop()
		RNScreenLifecycleEvents.sendEvent(
			RNScreenLifecycleEventTypes.DID_UNFOCUS, instanceId
		)
		SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_STOP, instanceId)
	}

	/**
	 * Read again on each access; the cast throws if the application does not implement
	 * ReactApplication.
	 */
	protected val reactNativeHost: ReactNativeHost
		get() = (plainActivity.application as ReactApplication).reactNativeHost

	/**
	 * Created on first use, often while initialProperties is built in onCreate, and reused for
	 * every event this activity sends.
	 */
	private val instanceId by lazy {
		UUID.randomUUID().toString()
	}

	/**
	 * This activity is passed as the back-button handler, so React Native can call
	 * invokeDefaultOnBackPressed.
	 */
	override fun onResume() {
		super.onResume()
		if (reactNativeHost.hasInstance()) {
			reactNativeHost.reactInstanceManager
				.onHostResume(plainActivity, plainActivity as DefaultHardwareBackBtnHandler)
			RNScreenLifecycleEvents.sendEvent(
				RNScreenLifecycleEventTypes.DID_FOCUS, instanceId
			)
			SpencerRNEvents.sendAndroidLifecycle(AndroidLifecycleEvents.ON_RESUME, instanceId)
		}
		// Deliver permission results that arrived while the activity was not resumed
		if (mPermissionsCallback != null) {
			mPermissionsCallback?.invoke()
			mPermissionsCallback = null
		}
	}

	/**
	 * The root view is unmounted before the host is told about the destroy.
	 */
	override fun onDestroy() {
		super.onDestroy()
		mReactRootView?.apply {
			unmountReactApplication()
			mReactRootView = null
		}
		if (reactNativeHost.hasInstance()) {
			reactNativeHost.reactInstanceManager.onHostDestroy(plainActivity)
		}
	}

	/**
	 * React Native sees the result first; only after that may this screen finish because of the
	 * close code.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (reactNativeHost.hasInstance()) {
			reactNativeHost.reactInstanceManager
				.onActivityResult(plainActivity, requestCode, resultCode, data)
		}

		if (closeOnResult && resultCode == PROPEGATE_CLOSE_ACTIONS_RESULT) {
			finish()
		}
	}

	/**
	 * In developer mode, tracking the fast-forward key is required for onKeyLongPress to fire for
	 * it.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (reactNativeHost.hasInstance()) {
			if (reactNativeHost.useDeveloperSupport &&
				keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
			) {
				event.startTracking()
				return true
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	/**
	 * In developer mode the checks run in order: MENU opens dev options, a double-tapped R reloads
	 * JS, and BACK goes through onBackPressed. Anything else falls through to super.
	 */
	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		if (reactNativeHost.hasInstance()) {
			if (reactNativeHost.useDeveloperSupport) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					reactNativeHost.reactInstanceManager.showDevOptionsDialog()
					return true
				}
				if (Assertions.assertNotNull(mDoubleTapReloadRecognizer)
					.didDoubleTapR(keyCode, plainActivity.currentFocus)
				) {
					reactNativeHost.reactInstanceManager.devSupportManager.handleReloadJS()
					return true
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed()
					return true
				}
			}
		}
		return super.onKeyUp(keyCode, event)
	}

	/**
	 * Long press on M or fast-forward opens the developer options dialog.
	 */
	override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
		if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport) {
			if (keyCode == KeyEvent.KEYCODE_M || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
				reactNativeHost.reactInstanceManager.showDevOptionsDialog()
				return true
			}
		}
		return super.onKeyLongPress(keyCode, event)
	}

	/**
	 * With an instance, React Native decides what back does, possibly calling
	 * invokeDefaultOnBackPressed; without one, the default back behaviour runs.
	 */
	override fun onBackPressed() {
		if (isDialogOpen) {
			return
		}
		runOnUiThread {
			if (reactNativeHost.hasInstance()) {
				reactNativeHost.reactInstanceManager.onBackPressed()
			} else {
				super.onBackPressed()
			}
		}
	}

	/**
	 * When an instance exists the new intent goes only to React Native, and the activity's own
	 * handling is skipped.
	 */
	override fun onNewIntent(intent: Intent) {
		if (reactNativeHost.hasInstance()) {
			reactNativeHost.reactInstanceManager.onNewIntent(intent)
		} else {
			super.onNewIntent(intent)
		}
	}

	protected val reactInstanceManager: ReactInstanceManager
		get() = reactNativeHost.reactInstanceManager

	/**
	 * Light mode needs API 23 or higher: the status bar gets the light flag and the bg_canvas
	 * colour; lower versions keep the default look.
	 */
	protected open fun loadApp(appKey: String) {
		if (mReactRootView != null) {
			throw IllegalStateException("Cannot loadApp while app is already running.")
		}
		mReactRootView = createRootView()
		mReactRootView?.startReactApplication(reactInstanceManager, appKey, launchOptions)
		plainActivity.setContentView(mReactRootView)
		if (lightMode) {
			if (Build.VERSION.SDK_INT >= 23) {
				mReactRootView?.apply {
					systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					window.statusBarColor = getColor(R.color.bg_canvas)
				}
			}
		}
	}

	/**
	 * Open so subclasses can direct host calls at a different Activity.
	 */
	protected open val plainActivity: Activity
		get() = this

	protected open fun createRootView(): ReactRootView {
		return ReactRootView(this)
	}

	/**
	 * Only the latest listener is kept; any earlier pending one is replaced.
	 */
	override fun requestPermissions(
		permissions: Array<String>,
		requestCode: Int,
		listener: PermissionListener
	) {
		mPermissionListener = listener
		plainActivity.requestPermissions(permissions, requestCode)
	}

	/**
	 * The result is not delivered at once but wrapped for onResume; the listener is cleared only
	 * when it returns true.
	 */
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		mPermissionsCallback = Callback {
			if (mPermissionListener != null) {
				if (mPermissionListener!!.onRequestPermissionsResult(
						requestCode,
						permissions,
						grantResults
					)
				) {
					mPermissionListener = null
				}
			}
		}
	}

	/**
	 * Computed on each access; null when props are null or toBundle returns null.
	 */
	protected val launchOptions: Bundle?
		get() = initialProperties?.let {
			SpencerMapParser.toBundle(it)
				?.apply {
					putString(
						BUNDLE_INITIAL_PROPERTIES,
						GsonParser.singleton.GsonDataToString(initialProperties)
					)
				}
		}

	/**
	 * Works on RNHostKeeper's current activity, which need not be this one, and does nothing when
	 * there is none.
	 */
	private fun forceLocale() {
		val activity = RNHostKeeper.currentActivity ?: return
		localeManager?.let {
			val newConfig = it.forceLocale(activity, it.fetchPreferredLocale())
			activity.resources.updateConfiguration(newConfig, null)
		}
	}
}
