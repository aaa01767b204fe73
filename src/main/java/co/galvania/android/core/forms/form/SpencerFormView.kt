/*
 * Shows a form that a JavaScript page renders inside a WebView. Inflation creates the WebView and
 * a SpencerFormApiBridge and registers the bridge under "Android", so the page can report whether
 * the form is valid. bind fills an asset HTML template with the model's schemas and data, then
 * loads it. The WebView and bridge exist only after onFinishInflate, so bind or getFormData called
 * before that throws.
 */
package co.galvania.android.core.forms.form

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.ApplicationController
import co.galvania.android.core.forms.SpencerForm
import co.galvania.android.core.html.SpencerCss
import com.obravia.android.spencer.core.utils.GsonParser

class SpencerFormView : FrameLayout, IBindableView<SpencerForm> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private lateinit var internalWebview: WebView
    lateinit var formJavascriptBridge: SpencerFormApiBridge


    override fun onFinishInflate() {
        super.onFinishInflate()
        // It is inflated without attaching and added by hand after setup, so it is configured
        // before it joins the hierarchy.
        internalWebview = LayoutInflater.from(context).inflate(R.layout.component_forms_content, this, false) as WebView
        // This must be created before initWebview, which registers this instance with the page;
        // reading it earlier would throw.
        formJavascriptBridge = SpencerFormApiBridge()

        initWebview(internalWebview)
        addView(internalWebview)
    }

    private fun initWebview(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        // This switch applies to the whole process, and the cast throws if the application is not
        // an ApplicationController.
        WebView.setWebContentsDebuggingEnabled((context.applicationContext as ApplicationController).buildType == "debug")
        webView.addJavascriptInterface(formJavascriptBridge, "Android")
    }

    override fun bind(model: SpencerForm) {
        generateFormHtml(model)?.let {
            // The asset base URL lets relative references in the template load from the app's
            // assets. A null result leaves the current page as it is.
            internalWebview.loadDataWithBaseURL("file:///android_asset/", it, "text/html", "UTF-8", null)
        }
    }

    private fun generateFormHtml(model: SpencerForm): String? {
        val formHtml = try {
            context.assets.open("form-generator-index.html").bufferedReader().use { it.readText() }
        } catch (exception: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, exception)
            null
        }
        // The title is removed from a copy, so the model's own schema keeps its title.
        val modifiableJsonScheme = model.jsonScheme.toMutableMap()
        modifiableJsonScheme.remove("title")
        val jsonSchemeString = (GsonParser.singleton.GsonDataToString(modifiableJsonScheme))?.let { TextUtils.htmlEncode(it) }
        val uiSchemeString = (GsonParser.singleton.GsonDataToString(model.uiScheme))?.let { TextUtils.htmlEncode(it) }
        // Form data is used as text that is already serialized; when there is none, it becomes an
        // empty object.
        val formDataString = model.formData?.let { TextUtils.htmlEncode(it) } ?: "{}"
        return if (jsonSchemeString == null || uiSchemeString == null || formHtml == null) {
            null
        } else {
            val placeholderValues = mapOf(
                    "JSON_SCHEMA" to jsonSchemeString,
                    "UI_SCHEMA" to uiSchemeString,
                    "FORM_DATA" to formDataString)
            // Each schema placeholder becomes a double-quoted, HTML-escaped string, so {"a":1}
            // becomes "{&quot;a&quot;:1}". Color placeholders get the resource color with its
            // alpha masked off, so 0xFF3366CC gives "#3366CC".
            SpencerCss.applyTransforms(context, Regex("\\{\\{(JSON_SCHEMA|UI_SCHEMA|FORM_DATA)\\}\\}").replace(formHtml) {
                "\"" + placeholderValues.getValue(it.groupValues[1]) + "\""
            })
                    .replace("{{FORM_CONTROLS_ACTIVE}}", "#%06X".format(0xFFFFFF and context.getSupportColor(R.color.form_controls_active)))
                    .replace("{{FORM_STATUS_3}}", "#%06X".format(0xFFFFFF and context.getSupportColor(R.color.form_status_3)))
                    .replace("{{FORM_HEADING_FIELDSET}}", "#%06X".format(0xFFFFFF and context.getSupportColor(R.color.form_heading_fieldset)))
        }
    }

    fun getFormData(callBack: (String) -> Unit) {
        // The callback gets the WebView's JSON-encoded result of the expression on the main
        // thread, for example "null" when the call returns no value.
        internalWebview.evaluateJavascript("window.getFormObject()") { callBack.invoke(it) }
    }
}
