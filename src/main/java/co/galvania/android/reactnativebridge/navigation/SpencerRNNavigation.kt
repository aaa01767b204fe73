/*
 * Exposes a React Native module named "SpencerNavigation" whose methods, called from JavaScript,
 * open native screens and React Native screens hosted in SpencerReactNativeActivity, and pass
 * links, searches and routes on to other handlers. Each React Native launch merges the caller's
 * props with the module config that getInitialProperties reads from assets. Modal actions are
 * tracked in ReactNativeNavigationStackController by a hash of both module names and the props.
 * presentAction checks and registers that hash before it launches, and closeRNAction or
 * closeRNActionStack removes it when the activity closes, so the same action cannot open twice
 * while its hash is listed. Services are resolved lazily from the Koin root scope.
 */
package co.galvania.android.reactnativebridge.navigation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.external.actions.UserCommunication
import co.galvania.android.core.image.ImageDetailActivity
import co.galvania.android.core.image.Images
import co.galvania.android.core.media.File
import co.galvania.android.core.media.MediaService
import co.galvania.android.core.media.SpencerFileManager
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.navigation.currentNavigationStack
import co.galvania.android.core.storage.dataManager.StorageDataManagerNetwork
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.events.SpencerRNEvents
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import io.reactivex.Observable
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Field
import java.util.Collections
import org.koin.core.KoinComponent

class SpencerRNNavigation(reactApplicationContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

  /**
   * The root scope is captured when the module is built, but each lazy service below is resolved
   * only on its first use.
   */
  private val rootScope = getKoin().rootScope
  private val mediaService: MediaService? by lazy { rootScope.get<MediaService>() }
  private val storageDataManagerNetwork: StorageDataManagerNetwork? by lazy { rootScope.get<StorageDataManagerNetwork>() }
  /**
   * Holds React Native module names already shown through presentOverview. Nothing in this class
   * removes entries, so every presentation after the first of a given module uses
   * FLAG_ACTIVITY_CLEAR_TOP.
   */
  private val spencerOverViewId = arrayListOf<String>()
  private val moduleManager by lazy { rootScope.get<ModuleManager>() }
  private val spencerUriBuilder: SpencerUriBuilder by lazy { rootScope.get<SpencerUriBuilder>() }
  private val routeManager: RouteManager by lazy { rootScope.get<RouteManager>() }

  @ReactMethod
  fun presentOverview(
    reactNativeModuleName: String,
    spencerModuleName: String,
    initialProperties: ReadableMap?,
    animateNavigation: Boolean,
    lightMode: Boolean?
  ) {
    // With no current activity the call does nothing. A current activity that is not a
    // CoreActivity makes the cast below throw.
    currentActivity?.let { activity ->
      val initialPropsCollection: HashMap<String, Any?> =
        (initialProperties?.toHashMap() ?: hashMapOf<String, Any>()) as HashMap<String, Any?>

      // The config map is merged after the caller's props, so its "moduleConfig" key replaces any
      // "moduleConfig" the caller sent.
      initialPropsCollection.putAll(
        getInitialProperties(
          spencerModuleName,
          reactApplicationContext
        )
      )

      val intent =
        SpencerReactNativeActivity.IntentFactory.create(
          activity = activity as CoreActivity,
          reactNativeModuleName = reactNativeModuleName,
          spencerModuleName = spencerModuleName,
          initialProperties = initialPropsCollection,
          lightMode = lightMode == true
        )

      // For example, presenting "Tasks" twice adds it to the list on the first call. The second
      // call reuses an existing instance on the back stack by clearing the activities above it.
      if (spencerOverViewId.contains(reactNativeModuleName)) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      } else {
        spencerOverViewId.add(reactNativeModuleName)
      }
      activity.startActivity(intent)
    }
  }

  @ReactMethod
  fun presentDetail(
    reactNativeModuleName: String,
    spencerModuleName: String,
    initialProperties: ReadableMap?,
    animateNavigation: Boolean,
    lightMode: Boolean?
  ) {

    // Closes flagged action screens before the detail opens, so the detail is not stacked on top
    // of a pending action.
    clearActionStack()

    currentActivity?.let { activity ->
      val initialPropsCollection: HashMap<String, Any?> =
        (initialProperties?.toHashMap() ?: hashMapOf<String, Any>()) as HashMap<String, Any?>

      initialPropsCollection.putAll(
        getInitialProperties(
          spencerModuleName,
          reactApplicationContext
        )
      )

      activity.startActivity(
        SpencerReactNativeActivity.IntentFactory.create(
          activity = activity as CoreActivity,
          reactNativeModuleName = reactNativeModuleName,
          spencerModuleName = spencerModuleName,
          initialProperties = initialPropsCollection,
          lightMode = lightMode == true
        )
      )
    }
  }

  /**
   * This runs only while some action hash is registered. It walks the navigation stack from top to
   * bottom and closes each SpencerReactNativeActivity with closeOnResult set. The closes are
   * posted to the UI thread of the current activity, so with no current activity nothing is
   * closed.
   */
  private fun clearActionStack() {
    //Check if there are actions in the stack
    if (ReactNativeNavigationStackController.activeActions.isNotEmpty()) {
      //If there are, prepare to iterate top to bottom
      currentNavigationStack.reversed().forEach { stackActivity ->
          //Check if current element is a ReactNative action view
          if (stackActivity is SpencerReactNativeActivity) {
            //If it is a ReactNative action, dismiss if has been flagged to close on overlying view change
            if (stackActivity.closeOnResult) {
              // Each close removes the action's hash, sets result 999 and finishes the activity.
              currentActivity?.let { activity ->
                activity.runOnUiThread { ReactNativeNavigationStackController.closeRNActionStack(stackActivity) }
              }
            }
          }
        }
      }
  }

  @ReactMethod
  fun presentAction(
    reactNativeModuleName: String,
    spencerModuleName: String,
    initialProperties: ReadableMap?,
    animateNavigation: Boolean
  ) {
    val initialPropsCollection: HashMap<String, Any?> =
      (initialProperties?.toHashMap() ?: hashMapOf<String, Any>()) as HashMap<String, Any?>
    initialPropsCollection.putAll(getInitialProperties(spencerModuleName, reactApplicationContext))
    // This is set after the config merge, so config cannot override it. It also becomes part of
    // the props hash.
    initialPropsCollection[IS_MODAL_PROPERTY] = true

    /**
     * Check if Action is already present, if yes bail. Otherwise register it in the stack
     */
    if (ReactNativeNavigationStackController.actionIsPresent(
        spencerModuleName,
        reactNativeModuleName,
        initialPropsCollection
      )
    ) return
    // The presence check runs before this. Registration happens only after a host activity is
    // known, so a hash is never registered without a launch.
    val hostActivity = currentActivity ?: return
    // The hash has the form "<hash>_<hash>_<hash>", built from the two names and the props map. It
    // is stored in the launched activity so its close can unregister it.
    val hash = ReactNativeNavigationStackController.registerAction(
      spencerModuleName,
      reactNativeModuleName,
      initialPropsCollection
    )

    // closeOnResult lets clearActionStack close this screen later. Request code 999 matches the
    // result code set by closeRNActionStack. Light mode is always on for actions.
    hostActivity.let { activity ->
      activity.startActivityForResult(
        SpencerReactNativeActivity.IntentFactory.create(
          activity = activity as CoreActivity,
          reactNativeModuleName = reactNativeModuleName,
          spencerModuleName = spencerModuleName,
          initialProperties = initialPropsCollection,
          closeOnResult = true,
          rnActivityHash = hash,
          lightMode = true
        ), 999
      )
    }
  }

  /**
   * closeRNAction finishes whatever activity is current. It removes a hash only when that activity
   * is a SpencerReactNativeActivity.
   */
  @ReactMethod
  fun goBack() = currentActivity?.runOnUiThread {
    ReactNativeNavigationStackController.closeRNAction(currentActivity)
  }

  /**
   * The UI-thread close is only posted here. clearActionStack then scans the stack on the calling
   * thread, so it may still see the current activity.
   */
  @ReactMethod
  fun close() {
    currentActivity?.runOnUiThread {
      ReactNativeNavigationStackController.closeRNActionStack(currentActivity)
    }
    clearActionStack()
  }

  /**
   * This is ignored when the current activity is not a React Native host.
   */
  @ReactMethod
  fun setIsShowingDialog(isShowingDialog: Boolean) {
    (currentActivity as? SpencerReactNativeActivity)?.isDialogOpen = isShowingDialog
  }

  @ReactMethod
  fun presentUserDetail(spencerUuid: String) {
    currentActivity?.let { activity ->
      activity.startActivity(
        UserDetailActivity.createIntent(
          context = activity as CoreActivity,
          spencerUuid = spencerUuid
        )
      )
    }
  }

  /**
   * Only the URL, MIME type, extension and optional name are known. The id is empty, the size is
   * zero and a missing name becomes "". The media lookup uses the URL as its key.
   */
  @ReactMethod
  fun openFile(url: String, mimeType: String, extension: String, fileName: String?) {
    SpencerFileManager.openFile(
      currentActivity ?: reactApplicationContext,
      File(
        name = fileName ?: "",
        id = "",
        mime_type = mimeType,
        extension = extension,
        file_size = 0,
        signed_url = url,
        retainUntil = null
      ),
      mediaService?.getMedia(url, "")
    )
  }

  @ReactMethod
  fun presentWebsite(url: String) {
    // The same URL is passed as both arguments.
    SpencerFileManager.openWebsite(currentActivity ?: reactApplicationContext, url, url)
  }

  @ReactMethod
  fun presentImagesForCollection(
    collection: ReadableArray,
    galleryPath: String?,
    openedFromGallery: Boolean,
    index: Int
  ) {
    // Non-map entries are dropped. For each image, storageMediaUrl takes precedence and is
    // resolved through storage to its signed_url. Otherwise imageUrl is used, and entries with
    // neither yield nothing. For example, [{imageUrl:"a", caption:"x"}, {caption:"y"}] opens the
    // gallery with one image. An error anywhere is sent to crash logging and no gallery opens.
    Observable.fromIterable(collection.toArrayList()).filter { it is Map<*, *> }
      .map { it as? Map<String, String> ?: mapOf() }.flatMap { image ->
        val storageMediaUrl = image.let { it["storageMediaUrl"] }
        val imageUrl = image.let { it["imageUrl"] }
        val caption = image.let { it["caption"] }

        when {
          storageMediaUrl != null -> {
            // Without the storage service this yields no image instead of failing.
            storageDataManagerNetwork?.getStorageMedia(storageMediaUrl)?.map {
              Pair(it.signed_url, caption)
            } ?: Observable.empty<Pair<String, String?>>()
          }
          imageUrl != null -> {
            Observable.just(Pair(imageUrl, caption))
          }
          else -> {
            Observable.empty<Pair<String, String?>>()
          }
        }
      }.map { (imageUrl, caption) ->
        Images.Image(
          url = imageUrl,
          caption = caption
        )
      }.toList().doOnSuccess { images ->
        currentActivity?.let { activity ->
          activity.startActivity(
            ImageDetailActivity.create(
              context = activity,
              images = images,
              navigationButtonPath = galleryPath,
              openedFromGallery = openedFromGallery,
              initialIndex = index
            )
          )
        }
      }.subscribe({ }, { ServiceProvider.get(CrashLoggingService::class.java).logException(it) })

  }

  @ReactMethod
  fun openLink(link: ReadableMap) {
    // The link map is serialized to a JSON string and broadcast as an "open_link" action for
    // another listener to handle.
    SpencerRNEvents.notifyNewAction(
      OPEN_LINK_ACTION,
      SpencerMapParser.convertMapToJson(link).toString()
    )
  }

  @ReactMethod
  fun presentSearchForModel(model: String) {
    SpencerRNEvents.notifyNewAction(SEARCH_FOR_MODEL_ACTION, model)
  }

  @ReactMethod
  fun presentGlobalSearch() {

    // This reads the activity from RNHostKeeper, not from the module's own currentActivity, and
    // routes to the "core/search" path under the app's routing scheme.
    RNHostKeeper.currentActivity?.let { activity ->
      routeManager.navigate(
        activity.asCoreActivity(),
        createUriBuilder(SpencerConfig.getRoutingScheme(activity), "core/search").build()
      )
    }

  }

  @ReactMethod
  fun signalFirstRenderComplete(instanceId: String) {
    return
  }

  @ReactMethod
  fun resetRootNavigationToRoot(animated: Boolean) {
    // filterIsInstance builds a separate list, so removing from currentNavigationStack inside the
    // loop does not change the list being iterated. Every React Native host in the stack is
    // removed and finished.
    currentNavigationStack.filterIsInstance<SpencerReactNativeActivity>().forEach { activity ->
      currentNavigationStack.remove(activity)
      activity.finish()
    }
  }

  /**
   * Keeps the lowest host of the current module and closes the others. For a stack A1, B1, A2, A3,
   * where A is the current module, A2 and A3 finish and A1 stays.
   */
  @ReactMethod
  fun resetRootNavigationToModuleRoot(animated: Boolean) {
    (currentActivity as? SpencerReactNativeActivity)?.let { currentActivity ->
      currentActivity.spencerModuleName?.let { spencerModuleName ->
        currentNavigationStack.filterIsInstance<SpencerReactNativeActivity>()
          .filter { it.spencerModuleName == spencerModuleName }.let { it.subList(1, it.size) }
          .forEach { activity ->
            currentNavigationStack.remove(activity)
            activity.finish()
          }
      }
    }
  }

  @ReactMethod
  fun callUser(phoneNumber: String, showAlert: Boolean) {
    // With no activity from RNHostKeeper, no call is started.
    RNHostKeeper.currentActivity?.let { activity ->
      UserCommunication.makeCall(activity, phoneNumber)
    }
  }

  @ReactMethod
  fun messageUser(phoneNumber: String) {
    RNHostKeeper.currentActivity?.let { activity ->
      UserCommunication.sendSms(activity, phoneNumber)
    }
  }

  @ReactMethod
  fun emailUser(userEmail: String) {
    RNHostKeeper.currentActivity?.let { activity ->
      UserCommunication.sendEmail(activity, userEmail)
    }
  }

  @Suppress("DEPRECATION")
  @ReactMethod
  fun showNotificationBar(message: String) {
    RNHostKeeper.currentActivity?.let { safeActivity ->
      try {
        // The snackbar-like layout is inflated and placed into a toast in place of the default
        // toast view.
        @SuppressLint("InflateParams") val toastView = safeActivity.layoutInflater.inflate(
          R.layout.snackbar_like_toast,
          safeActivity.findViewById(R.id.snackbar_like_toast_layout)
        )
        (toastView.findViewById<View>(R.id.txtvw) as? TextView)?.text = message
        val toast = Toast.makeText(safeActivity, message, Toast.LENGTH_LONG)
        toast.view = toastView
        // Gravity is FILL combined with START, with zero offsets and margins.
        toast.setGravity(Gravity.FILL or Gravity.START, 0, 0)
        toast.setMargin(0f, 0f)
        toast.show()
      } catch (e: Throwable) {
        // Any failure while building or showing the toast is logged and not rethrown.
        ServiceProvider.get(CrashLoggingService::class.java).logException(e)
      }
    }
  }

  @ReactMethod
  fun openMenuItem(menuIdentifier: String) {
    // Collects the menu items of every enabled module and opens the first one whose identifier
    // matches. With no match, nothing happens.
    moduleManager.enabledModules
      .map { it.getMenuItems(spencerUriBuilder) }
      .flatMap { it.orEmpty() }
      .firstOrNull { it.identifier == menuIdentifier }?.let { it ->
        RNHostKeeper.currentActivity?.let { activity ->
          routeManager.navigate(
            activity.asCoreActivity(),
            it.uri
          )
        }
      }
  }

  @ReactMethod
  fun openPath(path: String) {
    // The routing scheme and path are joined with "://". For example, path "core/search" becomes
    // "<scheme>://core/search".
    RNHostKeeper.currentActivity?.let { activity ->
      routeManager.navigate(
        activity.asCoreActivity(),
        Uri.parse(SpencerConfig.getRoutingScheme(activity) + "://" + path)
      )
    }
  }

  private fun createUriBuilder(scheme: String, path: String): UriBuilder {
    return SpencerUriBuilder(scheme).setPath(path)
  }

  /**
   * JavaScript reaches this module under this name.
   */
  override fun getName() = "SpencerNavigation"

  companion object {
    private const val IS_MODAL_PROPERTY = "isModal"
    private const val OPEN_LINK_ACTION = "open_link"
    private const val SEARCH_FOR_MODEL_ACTION = "search_for_model"

    /**
     * Reads assets/config/client_<name>_config.json. For example, the name "tasks" opens
     * config/client_tasks_config.json. It returns a single "moduleConfig" key holding the parsed
     * custom_configuration, or an empty map.
     */
    @JvmStatic
    @JvmOverloads
    fun getInitialProperties(
      spencerModuleName: String,
      context: Context,
      fields: Array<Field>? = null,
      filterStrings: Boolean? = true
    ): Map<String, Any> {
      try {
        context.resources.assets.open("config/client_${spencerModuleName}_config.json").bufferedReader()
          .use { it.readText() }
          .let { configJson ->
            val moduleConfig = GsonParser.singleton.parseFromJsonString(
              configJson,
              ModuleConfig::class.java
            )
            return mapOf(
              "moduleConfig" to (moduleConfig?.data?.custom_configuration ?: mapOf())
            )
          }
      } catch (e: IOException) {
        // A missing file is normal: it is logged and gives an empty config.
        if (e is FileNotFoundException) {
          ServiceProvider.get(LoggingService::class.java).log(this,
            "Config file not found for $spencerModuleName"
          )
          return mapOf(
            "moduleConfig" to mapOf<String, Any>()
          )
        }

        // in case of other error could not parse module config
        ServiceProvider.get(LoggingService::class.java).log(this,
          "Config file found, but failed to deserialize !! Crashing app"
        )
        // Any other IOException is rethrown, so the launching call fails.
        throw e
      }
    }
  }

  object ReactNativeNavigationStackController {
    /**
     * Each single list call is synchronized. Compound steps must lock the list itself, as
     * removeAction does.
     */
    val activeActions: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Equal names and equal props always give the same string, because HashMap.hashCode depends on
     * the entries and not their order. For example, the codes 12, 34 and 56 give "12_34_56".
     */
    private fun calculateHash(
      nativeModuleName: String,
      rnModuleName: String,
      props: HashMap<String, Any?>
    ): String =
      "${nativeModuleName.hashCode()}_${rnModuleName.hashCode()}_${props.hashCode()}"

    @JvmStatic
    fun registerAction(
      nativeModuleName: String,
      rnModuleName: String,
      props: HashMap<String, Any?>
    ): String {
      val hash = calculateHash(nativeModuleName, rnModuleName, props)
      // The entry is appended even if it is already present, so duplicates can exist.
      activeActions += hash
      return hash
    }

    @JvmStatic
    fun removeAction(hash: String) {
      // Collections.synchronizedList uses the list itself as its lock, so this block excludes the
      // list's own methods during the check and removal. Only the first matching entry is removed.
      synchronized(activeActions) {
        if (activeActions.contains(hash)) {
          val index = activeActions.indexOf(hash)
          activeActions.removeAt(index)
        }
      }
    }

    @JvmStatic
    fun actionIsPresent(
      nativeModuleName: String,
      rnModuleName: String,
      props: HashMap<String, Any?>
    ): Boolean = calculateHash(nativeModuleName, rnModuleName, props) in activeActions

    fun closeRNActionStack(rnActivity: Activity?) {
      if (rnActivity is SpencerReactNativeActivity) {
        removeAction(rnActivity.rnActivityHash)
        // Result code 999 is what the caller that started this screen with request code 999
        // receives.
        rnActivity.setResult(999)
        rnActivity.finish()
      }
    }

    fun closeRNAction(rnActivity: Activity?) {
      if (rnActivity is SpencerReactNativeActivity) {
        removeAction(rnActivity.rnActivityHash)
      }
      // This finishes any non-null activity, including ones that are not React Native hosts.
      rnActivity?.finish()
    }
  }
}
