/*
 * Renders a news item's HTML body in a WebView list item and takes over every link the page tries
 * to open. bind injects a stylesheet into the HTML, loads it against the asset base URL, and wires
 * the model's onResume and onPause hooks so the host can drive the WebView's lifecycle. Link taps
 * go through shouldOverrideUrlLoading to handleWebviewUrl. That method routes app-scheme links
 * through RouteManager, hands other schemes to an external app, and sends web links to the in-app
 * website module after a blacklist check that may ask the user first. Main-frame load errors
 * appear in the host activity's error view with a retry that rebinds, and SPWebChromeClient shows
 * fullscreen custom views over the window's decor view.
 */
package co.galvania.android.news.component

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.widget.NoveWebView
import co.galvania.android.core.app.ApplicationController
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.html.SpencerCss
import co.galvania.android.core.measurements.EventHubManager
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.news.detail.NewsDetailActivity

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R

import org.koin.core.inject

class CompanyNewsWebView : CoreItemView<CompanyNewsWebviewModel> {

    /**
     * The three dependencies are resolved lazily through Koin on first use, not at construction.
     */
    private val routeManager: RouteManager by inject()

    private val spencerUriBuilder: SpencerUriBuilder by inject()

    private val eventHubManager: EventHubManager by inject()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each bind reconfigures the WebView from scratch and reloads the content, which is why
     * buildErrorView can reuse it as the retry action.
     */
    override fun bind(model: CompanyNewsWebviewModel, position: Int) {
        super.bind(model, position)

        initWebview()

        // The cache is turned off only above JELLY_BEAN_MR2; older versions keep the default cache
        // mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById<NoveWebView>(R.id.webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        findViewById<NoveWebView>(R.id.webview).loadDataWithBaseURL("file:///android_asset/", getCSSedString(model.newsItemContent), "text/html", "UTF-8", null)
        // The WebView does not act as a scroll container; onPageFinished grows its height to the
        // content instead.
        findViewById<NoveWebView>(R.id.webview).isScrollContainer = false

        // Nothing in this class calls these hooks, so pausing and resuming the WebView depends on
        // the owner invoking model.onPause and model.onResume.
        model.onResume = { onResume() }
        model.onPause = { activityIsFinishing -> onPause(activityIsFinishing) }
    }

    private fun onResume() {
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        findViewById<NoveWebView>(R.id.webview).resumeTimers()
        findViewById<NoveWebView>(R.id.webview).onResume()
    }

    private fun onPause(activityIsFinishing: Boolean) {

        // When the activity is finishing, the page is replaced by about:blank to stop scripts and
        // media; this branch does not pause the WebView.
        if (activityIsFinishing) {
            //stop the content
            findViewById<NoveWebView>(R.id.webview).loadUrl("about:blank")
        } else {
            findViewById<NoveWebView>(R.id.webview).onPause()
            findViewById<NoveWebView>(R.id.webview).pauseTimers()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebview() {
        findViewById<NoveWebView>(R.id.webview).isFocusable = false

        findViewById<NoveWebView>(R.id.webview).webChromeClient = SPWebChromeClient()
        findViewById<NoveWebView>(R.id.webview).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Measuring with UNSPECIFIED in both dimensions lets the WebView report its full
                // content size; requestLayout then has the parent lay it out again at that height
                // after each page load.
                findViewById<NoveWebView>(R.id.webview).measure(MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED
                ), MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED
                ))
                findViewById<NoveWebView>(R.id.webview).requestLayout()
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                ServiceProvider.get(LoggingService::class.java).log(this, error)
                // Errors from images, scripts or other subresources are only logged; the page
                // keeps loading and no error view appears.
                if (!request.isForMainFrame) return
                view.stopLoading()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The error view is only built on API 23 and up.
                    buildErrorView(error.errorCode, request.url.toString())
                }
            }

            // Unlike the request-based overload, this callback has no main-frame filter: every
            // error it receives stops loading and shows the error view.
            @Suppress("Deprecation")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                ServiceProvider.get(LoggingService::class.java).log(this, description)
                view.stopLoading()

                buildErrorView(errorCode, failingUrl)
            }

            @Suppress("Deprecation", "OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The WebView loads a URL itself only when handleWebviewUrl returns false, which
                // happens only when RouteManager.navigate rejects an app-scheme link.
                if (url != null && handleWebviewUrl(url)) return true
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (!handleWebviewUrl(request.url.toString())) return super.shouldOverrideUrlLoading(view, request)
                return true
            }
        }

        // JavaScript is on, while file access from and across file URLs is off; mixed content is
        // always allowed, so http resources may load inside https pages.
        findViewById<NoveWebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<NoveWebView>(R.id.webview).settings.allowFileAccess = false
        findViewById<NoveWebView>(R.id.webview).settings.allowFileAccessFromFileURLs = false
        findViewById<NoveWebView>(R.id.webview).settings.allowUniversalAccessFromFileURLs = false
        findViewById<NoveWebView>(R.id.webview).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // Remote debugging is a process-wide static setting, enabled only when the application's
        // buildType is "debug"; the cast requires the application to be an ApplicationController.
        WebView.setWebContentsDebuggingEnabled((context.applicationContext as ApplicationController).buildType == "debug")

    }

    private fun handleWebviewUrl(url: String): Boolean {
        if (!url.startsWith("http") && !url.contains("www.")) {
            // internal deeplinks are routed in the app, other schemes go to an external app
            if (url.startsWith(SpencerConfig.getRoutingScheme(context))) {
                var link = url
                // Any occurrence of the asset base is removed before the link is parsed.
                link = link.replace("file:///android_asset", "")

                // Attachment links keep their own URI and gain the news item id; all other links
                // are rebuilt from the original url as a path. clear() resets the injected
                // builder, which is shared across calls.
                val uri = if (link.contains("module_companynews/item_detail/attachment")) {
                    spencerUriBuilder.clear().setUri(Uri.parse(link)).setParam("news_item_id", model!!.newsItemId.toString()).build()
                } else {
                    spencerUriBuilder.clear().setPath(url).build()
                }
                // Passing navigate's result through lets the WebView handle the URL when routing
                // fails.
                return routeManager.navigate(context.asCoreActivity(), uri)
            }
            return handleNonHttpLink(url)
        } else {
            var okToOpenUrl = url.replace("file:///android_asset/", "")

            // On a blacklist match the method stops here and returns true, with no analytics event
            // and no navigation until the user confirms.
            if (model!!.blackList.isNotEmpty()) {
                if (handleBlackList(okToOpenUrl)) return true
            }

            // The event records the unstripped url, not okToOpenUrl, as linked_content_id.
            model?.let { eventHubManager.sendEvent(context, "news", "linked_content_show", mapOf("publication_id" to it.newsItemId, "linked_content_type" to "embedded-link", "linked_content_id" to url)) }

            // open the link in the spencer core website module
            routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("core/website").setParam("url", Uri.encode(okToOpenUrl)).build())

            // Every web link returns true, so the WebView never navigates away from the article.
            return true
        }
    }

    /**
     * Always returns true, even when no app can open the URI, so the WebView never tries to load
     * such schemes itself.
     */
    private fun handleNonHttpLink(uri: String): Boolean {
        try {
            // startActivity throws when no activity matches the intent; the catch below handles
            // that.
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(uri)), null)
        } catch (exception: Exception) {
            context.asCoreActivity()?.let {
                // The error view is looked up in this item's own hierarchy, code -2 goes to the
                // resolver with a generic fallback, and no retry action is offered.
                val errorView = findViewById<ErrorView>(R.id.newsDetailActivityErrorView)
                val errorModel = ErrorResolver.resolveBrowserError(context, -2, uri) ?: ErrorResolver.generateUnknownError(context)
                it.showErrorView(errorView, errorModel, null, null)
            }
            ServiceProvider.get(LoggingService::class.java).log(this, exception)
        }

        return true
    }

    private fun handleBlackList(requestedUrl: String): Boolean {
        // Matching is a substring test on the stripped URL, and the first entry in list order
        // decides; an entry "intranet" matches any URL containing that text.
        for (i in 0 until model!!.blackList.size) {
            val blackListEntry = model!!.blackList[i]
            if (requestedUrl.contains(blackListEntry)) {

                val frag = BasicDialogFragment.getInstance(
                        context.getString(R.string.module_companynews_alert_private_domain_title),
                        context.getString(R.string.module_companynews_alert_private_domain_body),
                        context.getString(R.string.core_general_cancel),
                        context.getString(R.string.core_general_ok)
                )
                // Confirming removes the matched entry by index, so later links matched only by
                // that entry open without a prompt, then opens the URL in the website module
                // without sending the analytics event.
                frag.btnRightListener = OnClickListener {
                    model!!.blackList.removeAt(i)
                    frag.dismiss()

                    routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.clear().setPath("core/website")
                            .setParam("url", Uri.encode(requestedUrl)).build())
                }
                frag.btnLeftListener = OnClickListener {
                    frag.dismiss()
                }
                // Without a fragment manager the dialog is never shown, yet the link still counts
                // as handled and stays unopened.
                context.asCoreActivity()?.supportFragmentManager?.let { frag.show(it, "Leaving private") }
                return true
            }
        }
        return false
    }

    private fun buildErrorView(errorCode: Int, url: String) {
        val errorModel = ErrorResolver.resolveBrowserError(context, errorCode, url) ?: ErrorResolver.generateUnknownError(context)
        // The cast requires the host to be a NewsDetailActivity; any other activity makes it
        // throw. Retry rebinds the current model at position 0, which reinitializes and reloads
        // the page.
        context.asCoreActivity()?.let {
            (it as NewsDetailActivity).showErrorView(it.findViewById(R.id.error_view), errorModel, context.getString(R.string.core_general_retry),
                    OnClickListener {
                        model?.let { bind(it, 0) }
                    })
        }
    }

    /**
     * Shows a page's fullscreen custom view, such as HTML5 video, by adding it to the decor view.
     * It saves orientation and system UI flags when the view is shown and restores them when it is
     * hidden; these fields are meaningful only while customView is non-null.
     */
    inner class SPWebChromeClient : WebChromeClient() {

        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null

        private var originalOrientation: Int = 0
        private var originalSystemUiVisibility: Int = 0

        override fun onHideCustomView() {
            // Nothing runs unless the context is a core activity whose decor view is a
            // FrameLayout; in that case the callback is not notified either.
            context.asCoreActivity()?.let activity@{ coreActivity ->

                val parentLayout = context.asCoreActivity()?.window?.decorView as? FrameLayout ?: return@activity
                context.asCoreActivity()?.window?.decorView?.let { decorView ->

                    customView?.let {
                        parentLayout.removeView(it)
                    }
                    customView = null

                    decorView.systemUiVisibility = originalSystemUiVisibility
                    coreActivity.requestedOrientation = originalOrientation

                    customViewCallback?.onCustomViewHidden()
                    customViewCallback = null

                    // Clears the back handler registered in onShowCustomView, so back presses
                    // return to normal handling.
                    coreActivity.setOnBackPressed(null)

                    // Set after the restore, so the activity always ends in portrait whatever
                    // orientation was saved.
                    coreActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                }
            }
        }

        override fun onShowCustomView(paramView: View, paramCustomViewCallback: CustomViewCallback) {
            // If a custom view is already shown, this call only hides it; the new view is not
            // added and its callback is told it was hidden.
            if (customView != null) {
                onHideCustomView()
                paramCustomViewCallback.onCustomViewHidden()
                return
            }

            // The back handler is set before the decor view is checked, so back calls
            // onHideCustomView even if the view is never added.
            context.asCoreActivity()?.setOnBackPressed { onHideCustomView() }

            val parentLayout = context.asCoreActivity()?.window?.decorView as? FrameLayout
            // The nested lets only read the current UI visibility and orientation; the view is
            // added and the fields saved only when the decor view is a FrameLayout.
            context.asCoreActivity()?.window?.decorView?.let decorView@{ decorView ->

                context?.asCoreActivity()?.window?.decorView?.systemUiVisibility?.let { originalSystemUiVisibility ->
                    context?.asCoreActivity()?.requestedOrientation?.let { originalOrientation ->
                        if (parentLayout != null) {
                            customView = paramView
                            this.originalSystemUiVisibility = originalSystemUiVisibility
                            this.originalOrientation = originalOrientation
                            customViewCallback = paramCustomViewCallback
                            customView?.let {
                                parentLayout.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                            }
                            // immersive fullscreen
                            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                            // Unspecified orientation lets the system rotate, for example to
                            // landscape for video.
                            context.asCoreActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                }
            }
        }
    }

    // region Custom CSS

    private fun getCSS(): String? {
        // The stylesheet is read from assets on every bind and may be null.
        return SpencerCss.loadFromAssets(context, "article-content.css")
    }

    private fun getCSSedString(htmlContent: String): String {
        var css = getCSS()
        // Transforms are applied only to a non-blank stylesheet.
        if (!css.isNullOrBlank()) {
            css = SpencerCss.applyTransforms(context, css)
        }
        // The style block goes before every "</head>"; HTML without one loads with no stylesheet.
        return htmlContent.replace("</head>", "<style type=\"text/css\">" + css + "</style></head>")
    }

    // endregion
}
