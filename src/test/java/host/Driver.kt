package host

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.COGNITO_SITE
import backend.GETSTREAM_SITE
import backend.SNS_SITE
import backend.WEATHER_SITE
import co.galvania.android.core.app.EntryActivity
import co.galvania.android.core.dashboard.NativeDashboardActivity
import co.galvania.android.core.dashboard.ReactNativeDashboardActivity
import co.galvania.android.core.forms.form.SpencerFormApiBridge
import co.selrania.android.spencer.core.R
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.RNHostKeeper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.Gson
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The host's part of running the app, as Android and the user would play it, for the start command
 * and the tests: it starts the backend stand-in on the port the app's config names, presents a
 * device with a browser, launches activities the app starts (keeping their back stack, results and
 * lifecycle), taps, types, presses back, opens URIs as a browser or the system would, and reads the
 * screen back as the visible texts of the resumed activity's window and its dialogs.
 */
class Driver(private val out: PrintStream? = null) {

    class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val source: Activity?, val forResult: Boolean) {
        val activity: Activity get() = controller.get()
        var stopped = false
        var paused = false
    }

    val app: Application = RuntimeEnvironment.getApplication()
    val stack = ArrayList<Entry>()
    /** Intents the app handed to the system or to other apps (browser pages, phone calls, shares…). */
    val outside = ArrayList<String>()
    lateinit var backend: Backend
    private var toastsSeen = 0
    /** The app's last request for a result from another app (gallery, camera…) or the system (permissions), not answered yet. */
    private var awaiting: Pair<Activity, Intent>? = null
    /** The notifications already printed with a screen. */
    private val notificationsSeen = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Notification, Boolean>())
    /** The screen of the system or another app that the app opened without waiting for a result: it covers the app until back. */
    private var covering: String? = null

    val top: Activity? get() = stack.lastOrNull()?.activity

    init {
        // frames come with the clock, as on a screen: an endless animation then can't hold the looper
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        receiversByName(app)
    }

    /** Starts the backend stand-in on the port of the config's api.base_url (and the card feed service's) and presents the device. */
    fun startBackend(): Backend {
        val config = JSONObject(app.assets.open("config/client_core_config.json").reader().readText())
        val port = Uri.parse(config.getJSONObject("api").getString("base_url")).port
        // the card feed service's, AWS's and the weather service's clients can't be given an address: the hosts file sends their names here, on https' port
        backend = Backend(File("stubs/server/data.json")).start(port).listen(443, GETSTREAM_SITE).listen(443, SNS_SITE).listen(443, COGNITO_SITE).listen(443, WEATHER_SITE)
        presentDevice()
        return backend
    }

    /** A Honeywell handheld (the app accepts any browser there, and has its device id) with one browser installed and a media store. */
    private fun presentDevice() {
        ShadowBuild.setManufacturer("Honeywell")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0c2a9d7b3846")
        Robolectric.setupContentProvider(device.MediaStore::class.java, MediaStore.AUTHORITY)
        val browser = "host.browser"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = browser
            signatures = arrayOf(Signature("00"))
            applicationInfo = ApplicationInfo().apply { packageName = browser }
        })
        val component = ComponentName(browser, "$browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http"); addDataScheme("https")
        })
    }

    /** Installs another app whose activity views [scheme] links (a phone app for tel:, a messaging app for smsto:…). */
    fun installViewer(packageName: String, activity: String, scheme: String): Driver {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
        val component = ComponentName(packageName, "$packageName.$activity")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme)
        })
        return this
    }

    /** Launches the manifest's launcher activity as the home screen would. */
    fun launch(): Driver {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, false)
        return settle()
    }

    /** Runs the main looper with the clock moving as real time does, until the app has been quiet for a while. */
    fun settle(timeoutMs: Long = 15000): Driver {
        val end = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 12) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle
            looper.idleFor(Duration.ofMillis(50))
            val moved = drain() or reap()
            if (busy || moved) quiet = 0 else { quiet++; Thread.sleep(50) }
        }
        return this
    }

    /** Moves the clock on (timers, schedules, "at most every n hours" checks). */
    fun advance(duration: Duration): Driver {
        if (::backend.isInitialized) backend.identity.passTime(duration.toMillis())
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        return settle()
    }

    private fun drain(): Boolean {
        var any = false
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            any = true
            val pending = top?.let { shadowOf(it).peekNextStartedActivityForResult() }
            if (pending != null && pending.intent === intent) shadowOf(top).nextStartedActivityForResult
            val forResult = pending != null && pending.intent === intent && pending.requestCode >= 0
            if (System.getProperty("host.trace") != null) out?.println("intent: $intent forResult=$forResult")
            route(intent, forResult)
        }
        return any
    }

    private fun route(intent: Intent, forResult: Boolean) {
        if (intent.action == Intent.ACTION_CHOOSER) {
            outside.add("chooser: ${intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)}"); return
        }
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) }
        val scheme = intent.data?.scheme
        when {
            component != null && component.packageName == app.packageName -> start(intent.setComponent(component), top, forResult)
            intent.action == Intent.ACTION_VIEW && (scheme == "http" || scheme == "https") -> browse(intent.data!!)
            else -> {
                outside.add("${intent.action} ${intent.data ?: ""}".trim()).also { out?.println("system: ${outside.last()}") }
                if (forResult) awaiting = top?.let { it to intent } else { covering = outside.last(); coverTop() }
            }
        }
    }

    /**
     * Answers the app's waiting request to another app with the file the user chose there (a gallery's pick)
     * or took (a camera writes it to the request's EXTRA_OUTPUT and hands nothing back).
     */
    fun answer(uri: Uri): Driver {
        val (activity, intent) = awaiting ?: throw IllegalStateException("no request waits for another app's answer")
        awaiting = null
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        output?.let { app.contentResolver.openOutputStream(it)!!.use { out -> app.contentResolver.openInputStream(uri)!!.use { it.copyTo(out) } } }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, if (output != null) null else Intent().setData(uri))
        return settle()
    }

    /** Answers the system's permission dialog the app waits on: the user allows or denies what it asks for. */
    fun answerPermissions(allow: Boolean): Driver {
        val (activity, intent) = awaiting?.takeIf { it.second.action == REQUEST_PERMISSIONS } ?: throw IllegalStateException("no permission request waits for an answer")
        awaiting = null
        val names = intent.getStringArrayExtra(PERMISSION_NAMES)!!
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results))
        return settle()
    }

    private fun start(intent: Intent, source: Activity?, forResult: Boolean) {
        covering = null
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val info = runCatching { app.packageManager.getActivityInfo(intent.component!!, 0) }.getOrNull()
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().forEach { it.activity.finish() }
            reap()
        }
        val existing = stack.lastOrNull { it.activity.javaClass == cls }
        val singleTop = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info?.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        val reuse = existing != null && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
                info?.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info?.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ||
                (singleTop && existing === stack.last()))
        if (reuse) {
            stack.subList(stack.indexOf(existing) + 1, stack.size).forEach { it.activity.finish() }
            reap(resume = false)
            val plainClearTop = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && !singleTop && info?.launchMode == ActivityInfo.LAUNCH_MULTIPLE
            if (!plainClearTop) {
                pauseTop()
                existing!!.controller.newIntent(intent)
                resumeTop()
                return
            }
            existing!!.activity.finish(); reap()
        }
        val below = stack.lastOrNull()
        pauseTop()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(Entry(controller, intent, source, forResult))
        below?.let { if (!it.stopped && !it.activity.isFinishing) { it.controller.stop(); it.stopped = true } }
    }

    /** Another app's or the system's screen comes over the app: its activity pauses and stops. */
    private fun coverTop() {
        pauseTop(); stack.lastOrNull()?.let { if (!it.stopped) { it.controller.stop(); it.stopped = true } }
    }

    private fun pauseTop() {
        stack.lastOrNull()?.let { if (!it.paused) { it.controller.pause(); it.paused = true } }
    }

    private fun resumeTop() {
        if (covering == null) stack.lastOrNull()?.let {
            if (it.stopped) { it.controller.restart(); it.stopped = false }
            if (it.paused) { it.controller.resume().topActivityResumed(true); it.paused = false }
        }
    }

    /** Destroys finished activities, hands their results back, and resumes the one that comes to the top. */
    private fun reap(resume: Boolean = true): Boolean {
        var any = false
        for (entry in stack.toList().asReversed()) {
            if (!entry.activity.isFinishing) continue
            any = true
            val wasTop = entry === stack.last()
            if (!entry.paused) { entry.controller.pause(); entry.paused = true }
            stack.remove(entry)
            if (entry.forResult && entry.source != null && !entry.source.isFinishing) {
                val shadow = shadowOf(entry.activity)
                shadowOf(entry.source).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent)
            }
            if (wasTop && resume) resumeTop()
            if (!entry.stopped) entry.controller.stop()
            entry.controller.destroy()
        }
        return any
    }

    /** The browser: follows the page's redirects; a redirect to another scheme goes back to the system as a link. */
    fun browse(uri: Uri) {
        var url = uri.toString()
        out?.println("browser: $url")
        coverTop()
        repeat(10) {
            if (!url.startsWith("http")) { open(url); return }
            // only this machine's servers are fetched: a page out in the world is shown as it is asked for
            if (Uri.parse(url).host !in listOf("localhost", "127.0.0.1")) { outside.add("browser shows $url"); out?.println(outside.last()); return }
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (code !in 300..399 || location == null) {
                outside.add("browser shows $url ($code)")
                out?.println(outside.last())
                return
            }
            url = if (Uri.parse(location).scheme == null) URL(URL(url), location).toString() else location
        }
    }

    /** Opens a URI as the system would for a tapped link: the app's handler if it has one, else the browser. */
    fun open(uri: String): Driver {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info != null && info.packageName == app.packageName) start(intent.setComponent(ComponentName(info.packageName, info.name)), null, false)
        else route(intent, false)
        return settle()
    }

    /** The device's network drops or comes back, as the system reports it to the app. */
    fun network(connected: Boolean): Driver {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(if (!connected) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected))
        return settle()
    }

    /** Opens a route as a tapped notification does: EntryActivity with the route in its "uri" extra. */
    fun openRoute(uri: String): Driver {
        start(EntryActivity.createIntent(app, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, false)
        settle()
        // the launcher hands the route on once Play services' dynamic-link lookup has answered
        val end = System.currentTimeMillis() + 15000
        while (top is EntryActivity && System.currentTimeMillis() < end) settle(500)
        return this
    }

    /**
     * A push message (its data as a JSON object of strings) reaches the device: Play services hands it
     * to the app, and Android runs the messaging service the app starts for it.
     */
    fun push(json: String): Driver {
        @Suppress("UNCHECKED_CAST")
        val data = (Gson().fromJson(json, Map::class.java) as Map<String, Any?>).mapValues { it.value.toString() }
        PlayServices.deliver(app, data, app.getString(app.resources.getIdentifier("gcm_defaultSenderId", "string", app.packageName)))
        settle()
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.packageName == app.packageName }.toList().forEach {
            Robolectric.buildService(Class.forName(it.component!!.className).asSubclass(Service::class.java), it).create().startCommand(0, 1)
        }
        return settle()
    }

    /**
     * Play services issues the app a new push token: the app's Firebase client syncs and hands the new
     * token to the app's messaging service, bound as Android binds a service of the app.
     */
    fun newToken(): Driver {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), event).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, ComponentName(app, name), service.onBind(event))
        PlayServices.renewTokens(app)
        return settle()
    }

    /** The device's notification settings: the user switches the app's notifications on or off. */
    fun notifications(enabled: Boolean): Driver {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(enabled)
        return settle()
    }

    /** Taps the app's notification with that title in the shade: its content intent is sent, and an auto-cancel one leaves the shade. */
    fun tapNotification(title: String): Driver {
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = manager.activeNotifications.lastOrNull { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().equals(title, true) }
            ?: throw NoSuchElementException("no notification \"$title\" in the shade")
        posted.notification.contentIntent?.send()
        if (posted.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
        return settle()
    }

    /** The shown form page's script part (Robolectric's WebView runs no JavaScript): its validity call on the "Android" bridge. */
    fun formValid(valid: Boolean): Driver {
        (shadowOf(formPage()).getJavascriptInterface("Android") as SpencerFormApiBridge).formValid(valid)
        return settle()
    }

    /** The form page's answer to the app's last script call (window.getFormObject() after Submit): the form's values as JSON. */
    fun formAnswer(json: String): Driver {
        val callback = shadowOf(formPage()).lastEvaluatedJavascriptCallback ?: throw IllegalStateException("the app asked the page nothing")
        callback.onReceiveValue(json)
        return settle()
    }

    private fun formPage(): WebView = windows().asSequence().flatMap { views(it) }.filterIsInstance<WebView>()
        .firstOrNull { shadowOf(it).getJavascriptInterface("Android") is SpencerFormApiBridge } ?: throw NoSuchElementException("no form page shown")

    private fun windows(): List<View> {
        // a screen of the system or another app shows nothing of the app
        if (covering != null) return emptyList()
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        // popups (a reaction picker, a menu) float over the resumed activity's window
        val token = top?.window?.decorView?.windowToken
        val popups = WindowManagerGlobal.getInstance().windowViews.filter { view ->
            val params = view.layoutParams as? WindowManager.LayoutParams
            token != null && params != null && params.token == token && view.isShown &&
                    params.type in WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW
        }
        return popups.reversed() + dialogs.reversed() + listOfNotNull(top?.window?.decorView)
    }

    private fun views(root: View): Sequence<View> = sequence {
        if (!root.isShown) return@sequence
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun idName(view: View): String? =
        if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun matches(view: View, target: String): Boolean =
        (view is TextView && view.text?.toString()?.trim()?.equals(target, true) == true) ||
                view.contentDescription?.toString()?.equals(target, true) == true || idName(view) == target ||
                (view is EditText && view.hint?.toString()?.equals(target, true) == true)

    /** Finds the view showing the target, giving a reply still on the network a few seconds to show it. */
    fun find(target: String, waitMs: Long = 15000): View {
        val end = System.currentTimeMillis() + waitMs
        while (true) {
            windows().asSequence().flatMap { views(it) }.firstOrNull { matches(it, target) }?.let { return it }
            if (System.currentTimeMillis() > end) break
            settle(250)
        }
        return windows().asSequence().flatMap { views(it) }.firstOrNull { it is TextView && it.text?.contains(target, true) == true }
            ?: throw NoSuchElementException("nothing on screen shows \"$target\"")
    }

    /** The onboarding a new user goes through, from the launch to home. */
    fun signIn(language: String = "English"): Driver = onboard(language).awaitHome()

    /** The onboarding's own steps: language, welcome, terms; the sign-in's calls then run on. */
    fun onboard(language: String = "English"): Driver = tap(language).tap("Get started").tap("chk_terms").tap("Continue")

    /** Waits for the sign-in's calls to land home with its menu built (on a loaded machine they outlast settle's quiet spell). */
    fun awaitHome(): Driver = waitUntil(90000) {
        val home = top
        home is ReactNativeDashboardActivity || home is NativeDashboardActivity && home.findViewById<ViewGroup>(R.id.lin_menuitems).childCount > 0
    }

    /** Lets the app work in short spells until the condition holds, or the time is up. */
    fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean): Driver {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) settle(500)
        return this
    }

    /** Taps the view that shows the text (or has the id / description), as a finger would. */
    fun tap(target: String): Driver = click(find(target))

    /** Taps the switch or checkbox that the print marks with that label, as a finger on it does. */
    fun switch(label: String): Driver {
        find(label)
        val button = windows().flatMap { switches(it).entries }.firstOrNull { (shown, _) -> matches(shown, label) }?.value
            ?: throw NoSuchElementException("no switch beside \"$label\"")
        return click(button)
    }

    /** A finger on the view: the click goes to it or to the first enclosing view that takes clicks. */
    private fun click(target: View): Driver {
        var view: View? = target
        while (view != null && !view.isClickable && (view.parent as? View)?.let { it !is AdapterView<*> } == true) view = view.parent as? View
        val clicked = view ?: target
        // a finger on a disabled control does nothing
        if (!clicked.isEnabled) return settle()
        val list = clicked.parent as? AdapterView<*>
        if (list != null) {
            val position = list.getPositionForView(clicked)
            list.performItemClick(clicked, position, list.getItemIdAtPosition(position))
        } else clicked.performClick()
        return settle()
    }

    /** A finger goes down on the view that shows the target and lifts (a control that answers the touch itself, not a click). */
    fun press(target: String): Driver {
        val view = find(target)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        return settle()
    }

    /** Follows a link of the page a shown web view holds, as a tap on it does: the page's client may take it, else the view loads it. */
    fun followLink(url: String): Driver {
        val web = windows().asSequence().flatMap { views(it) }.filterIsInstance<WebView>()
            .firstOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(url) == true || shadowOf(it).lastLoadedUrl == url }
            ?: throw NoSuchElementException("no shown page links to $url")
        @Suppress("DEPRECATION")
        if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, url) != true) web.loadUrl(url)
        return settle()
    }

    /** Swipes the screen's lists from their top on, half a list at a time, until the target shows (a card further down the feed) or they end. */
    fun scrollTo(target: String): Driver {
        if (runCatching { find(target, 5000) }.isSuccess) return this
        fun lists() = windows().flatMap { views(it) }.filterIsInstance<RecyclerView>()
        lists().forEach { it.scrollToPosition(0) }
        settle()
        while (runCatching { find(target, 0) }.isFailure) {
            val lists = lists().filter { it.canScrollVertically(1) }
            if (lists.isEmpty()) break
            lists.forEach { it.scrollBy(0, it.height / 2) }
            settle()
        }
        return this
    }

    /** Waits for a card the sync brings, which may come further down the feed: scrolls the lists for it until it shows or the time is up. */
    fun awaitCard(target: String, timeoutMs: Long = 90000): Driver =
        waitUntil(timeoutMs) { runCatching { scrollTo(target).find(target, 0) }.isSuccess }

    /** The visible texts of the list item (a feed card) that shows the target, scrolled to. */
    fun itemTexts(target: String): List<String> {
        val item = generateSequence(scrollTo(target).find(target)) { it.parent as? View }.first { it.parent is RecyclerView }
        return views(item).mapNotNull { (it as? TextView)?.text?.toString()?.trim()?.takeIf { t -> t.isNotEmpty() } }.toList()
    }

    /** Picks an item of the dropdown found by its id or label, as a finger in its opened list would. */
    fun pick(target: String, item: String): Driver {
        var view: View? = find(target)
        var spinner: AbsSpinner? = null
        while (view != null && spinner == null) {
            spinner = views(view).filterIsInstance<AbsSpinner>().firstOrNull()
            view = view.parent as? View
        }
        val adapter = spinner?.adapter ?: throw NoSuchElementException("no dropdown \"$target\"")
        val position = (0 until adapter.count).firstOrNull { adapter.getItem(it)?.toString()?.trim().equals(item, true) }
            ?: throw NoSuchElementException("\"$target\" has no item \"$item\" (its items: ${(0 until adapter.count).joinToString { "${adapter.getItem(it)}" }})")
        spinner.setSelection(position)
        return settle()
    }

    /** Types text into a field found by id, hint or its current text. */
    fun type(target: String, text: String): Driver {
        val field = windows().asSequence().flatMap { views(it) }.filterIsInstance<EditText>().firstOrNull { matches(it, target) }
            ?: throw NoSuchElementException("no field \"$target\"")
        field.requestFocus()
        field.setText(text)
        return settle()
    }

    /** Plays a React Native screen's part (its engine can't run here): the bridge's openLink call with a link as JSON. */
    fun openLinkFromReactNative(json: String): Driver {
        @Suppress("UNCHECKED_CAST")
        SpencerRNNavigation(ReactApplicationContext(app)).openLink(Arguments.makeNativeMap(Gson().fromJson(json, Map::class.java) as Map<String, *>))
        return settle()
    }

    /**
     * Calls a native module's method as JS would (`NativePreferences.setString`), with the JSON array's values as its
     * arguments; a Promise or Callback parameter takes no value from it. Returns what came back once the app settles.
     */
    fun callReactNative(call: String, argsJson: String = "[]"): String {
        reactNativeAnswer = "nothing came back"
        val context = RNHostKeeper.reactNativeHost.reactInstanceManager.currentReactContext ?: error("no React context yet: open a React Native screen first")
        val module = context.catalystInstance.getNativeModule(call.substringBefore('.')) ?: error("no native module ${call.substringBefore('.')}")
        val method = module.javaClass.methods.first { it.name == call.substringAfter('.') && it.isAnnotationPresent(ReactMethod::class.java) }
        val values = Gson().fromJson(argsJson, List::class.java).iterator()
        val reply = Callback { reactNativeAnswer = it.joinToString(prefix = "back: ") }
        val args = method.parameterTypes.map { type ->
            when (type) {
                Promise::class.java -> PromiseImpl({ reactNativeAnswer = "resolved: ${it.joinToString()}" }, { reactNativeAnswer = "rejected: ${it.joinToString()}" })
                Callback::class.java -> reply
                else -> values.next().let { value ->
                    @Suppress("UNCHECKED_CAST")
                    when {
                        value is Map<*, *> -> Arguments.makeNativeMap(value as Map<String, *>)
                        value is List<*> -> Arguments.makeNativeArray(value)
                        value is Double && (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) -> value.toInt()
                        else -> value
                    }
                }
            }
        }
        method.invoke(module, *args.toTypedArray())
        settle()
        return reactNativeAnswer
    }

    /** What the last React Native call's promise or callback gave back; it may come later, once the user has answered (a picker). */
    var reactNativeAnswer = ""
        private set

    fun back(): Driver {
        if (covering != null) {
            covering = null
            resumeTop()
            return settle()
        }
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        if (dialog != null) dialog.onBackPressed() else top?.onBackPressed()
        return settle()
    }

    /**
     * The visible texts of the resumed activity's window and its dialogs, top-most first; [marked]: a switch's or
     * checkbox's state before its text, or before its row's label when it has no text of its own.
     */
    fun texts(marked: Boolean = false): List<String> = windows().flatMap { root ->
        val marks = if (marked) switches(root).mapValues { if (it.value.isChecked) "[on] " else "[off] " } else emptyMap()
        views(root).mapNotNull { v ->
            val mark = marks[v].orEmpty()
            when {
                v is EditText -> "[${idName(v) ?: v.hint ?: "field"}: ${v.text}]"
                v is TextView && !v.text.isNullOrBlank() -> mark + v.text.toString().trim()
                mark.isNotEmpty() -> mark + (idName(v) ?: "")
                else -> null
            }
        }.toList()
    }

    /** The window's switches and checkboxes by their label: their own text, else their row's label, else themselves. */
    private fun switches(root: View): Map<View, CompoundButton> = views(root).filterIsInstance<CompoundButton>().associateBy { button ->
        // its row: up to three enclosing views, not past a list's item
        val rows = generateSequence(button.parent as? View) { v -> (v.parent as? View)?.takeIf { v.parent !is RecyclerView && v.parent !is AdapterView<*> } }
        val label = if (!button.text.isNullOrBlank()) button else rows.take(3).firstNotNullOfOrNull { row ->
            views(row).firstOrNull { it is TextView && it !is CompoundButton && it !is EditText && !it.text.isNullOrBlank() } }
        label ?: button
    }

    fun screen(): String {
        val toasts = ShadowToast.shownToastCount()
        val toast = if (toasts > toastsSeen) "toast: " + ShadowToast.getTextOfLatestToast() else null
        toastsSeen = toasts
        return buildString {
            append("== ").append(top?.javaClass?.name ?: "(no activity)").append('\n')
            covering?.let { append("  system: ").append(it).append(" covers the app (back returns to it)\n") }
            texts(marked = true).forEach { append("  ").append(it).append('\n') }
            toast?.let { append("  ").append(it).append('\n') }
            awaiting?.second?.takeIf { it.action == REQUEST_PERMISSIONS }?.let {
                append("  system asks to allow: ").append(it.getStringArrayExtra(PERMISSION_NAMES)?.joinToString()).append(" (allow / deny)\n")
            }
            app.getSystemService(NotificationManager::class.java).activeNotifications.filter { notificationsSeen.add(it.notification) }.forEach {
                append("  notification: ").append(it.notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" · ").append(it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n')
            }
        }
    }

    /** Saves a PNG of the resumed activity's window. */
    fun png(file: File) {
        val view = top?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    fun close() {
        stack.toList().asReversed().forEach { it.activity.finish() }
        reap()
        if (::backend.isInitialized) backend.stop()
    }
}
