/*
 * Shows a SpencerForm, keeps its submit button disabled until the form reports it is valid, and
 * uploads the entered data. The form JSON arrives in the fragment arguments and is parsed lazily,
 * and onViewCreated binds it to the SpencerFormView and the footer button. The view's JavaScript
 * bridge reports validity changes, and each report binds the button again as enabled or disabled.
 * Submitting asks the view for its data, reshapes it with toJsonBody, and uploads it through the
 * injected FormsProvider, showing a loading overlay and offering a retry on error. A successful
 * response is passed to the hosting SpencerFormActivity.
 */
package co.galvania.android.core.forms

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.footers.button.PersistenFooterButtonModel
import co.galvania.android.core.components.list.footers.button.PersistentFooterButtonView
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.forms.form.SpencerFormView
import co.galvania.android.core.rx.bindOnLifecycle
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

class SpencerFormFragment : ModalFragment() {

	companion object {
		var KEY_FORM = "KEY_FORM"
			private set

		fun createFragment(spencerform: SpencerForm): SpencerFormFragment {
			val fragment = SpencerFormFragment()
			val bundle = Bundle()
			bundle.putString(KEY_FORM, GsonParser.singleton.GsonDataToString(spencerform))
			fragment.arguments = bundle
			return fragment
		}
	}

	internal val formProvider: FormsProvider by inject()

	/**
	 * This reads the arguments under SpencerFormActivity.KEY_FORM, whose value equals this
	 * companion's KEY_FORM, so the bundle built by createFragment is found. A missing or
	 * unparsable argument is logged, and then the assertion throws.
	 */
	private val spencerForm: SpencerForm by lazy {
		val parser = GsonParser.singleton
		val json = arguments?.getString(SpencerFormActivity.KEY_FORM)
		var form: SpencerForm? = null
		if (json != null) {
			try {
				form = parser.gson.fromJson<SpencerForm>(json, object : TypeToken<SpencerForm>() {}.type)
			} catch (e: Exception) {
				ServiceProvider.get(LoggingService::class.java).log(parser, e)
			}
		}
		form!!
	}

	/**
	 * It is built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment. Validity callbacks go through it so the button is bound again on
	 * that thread, not on whatever thread the bridge calls from.
	 */
	internal val handler = Handler()

	override fun getScreenName(): String? {
			return null
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.form_fragment, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		loadData(spencerForm)
	}

	private fun loadData(spencerform: SpencerForm) {
		requireView().findViewById<SpencerFormView>(R.id.form).bind(spencerform)
		requireView().findViewById<SpencerFormView>(R.id.form).formJavascriptBridge.formValidityCallback = { isValid -> handler.post { toggleFormValidity(isValid) } }

		requireView().findViewById<View>(R.id.btn_submit).setOnClickListener { submit(spencerform) }
		(requireView().findViewById<View>(R.id.btn_submit) as PersistentFooterButtonView).bind(PersistenFooterButtonModel(spencerform.buttonText).apply {
			isEnabled = IsEnabled.DISABLED
		}, 0)

		getModalActivity()?.title = spencerform.title

		checkInitialFormValidity(spencerform)
	}

	private fun checkInitialFormValidity(spencerform: SpencerForm) {
		// When isEmptyForm is true the button is enabled at once. Otherwise it waits for the
		// bridge's validity callback.
		if (spencerform.isEmptyForm()) {
			toggleFormValidity(true)
		}
	}

	internal fun toggleFormValidity(isValid: Boolean) {
		(requireView().findViewById<View>(R.id.btn_submit) as? PersistentFooterButtonView)?.bind(PersistenFooterButtonModel(spencerForm.buttonText).apply {
			isEnabled = if (isValid) IsEnabled.ENABLED_WITH_CLICK else IsEnabled.DISABLED
		}, 0)
	}

	internal fun submit(spencerform: SpencerForm) {
		requireView().findViewById<SpencerFormView>(R.id.form).getFormData(
			callBack = { data ->
				try {
					ServiceProvider.get(LoggingService::class.java).log(this, data)
					// A literal "null" string counts as invalid data. In that case the error view
					// is shown, and its retry calls submit again.
					if (data == "null") {
						showError(requireView().findViewById<ErrorView>(R.id.error_view), Exception("Data invalid"), View.OnClickListener { submit(spencerform) })
					} else {
						// Unwrapping example: {"x":"{\"a\":1}"} becomes {"x":{"a":1}}. Other
						// string values are kept as they are. On success the result is set only
						// when the host is SpencerFormActivity.
						formProvider.uploadFormData(
							action = spencerform.formAction,
							// Unwrap nested JSON objects so they are sent as objects instead of strings
							jsonBody = toJsonBody(data),
							apiEndpoint = spencerform.apiEndpoint,
							apiFormMethod = spencerform.apiMethod,
							apiCallName = spencerform.apiCallName
						).bindOnLifecycle(this)
							.doOnSubscribe { showLoadingOverlay(spencerform.submitLoadingText) }
							.subscribeOn(AndroidSchedulers.mainThread())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe({ responseBody ->
								(coreActivity as? SpencerFormActivity)?.onFormSubmitted(responseBody)
							}) { error ->
								ServiceProvider.get(LoggingService::class.java).log(this, error)
								// context is null once the fragment is detached, and then no error
								// overlay is shown. Otherwise the overlay shows the error, and its
								// retry resubmits the same form.
								context?.run {
									showLoadingOverlay()?.showError(this, error) { submit(spencerform) }
								}
							}
					}
				} catch (exception: Exception) {
					// Exceptions thrown while starting the upload are only logged, and the user
					// sees no error.
					ServiceProvider.get(LoggingService::class.java).log(this, exception)
				}
			})
	}

	/**
	 * If data is not valid JSON, the parse throws and the original string is sent unchanged.
	 */
	private fun toJsonBody(data: String): String = try {
		unwrapNestedJson(JsonParser().parse(data)).toString()
	} catch (e: Exception) {
		data
	}

	/**
	 * Objects and arrays are rebuilt recursively, so string values at any depth are checked. A
	 * string is replaced only when it parses to a JSON object, and that object is unwrapped again:
	 * {"a":"{\"b\":\"{}\"}"} becomes {"a":{"b":{}}}. Strings such as "[1]" or "5" stay strings,
	 * because they parse to an array or a number.
	 */
	private fun unwrapNestedJson(element: JsonElement): JsonElement = when {
		element.isJsonObject -> JsonObject().also { obj -> element.asJsonObject.entrySet().forEach { (k, v) -> obj.add(k, unwrapNestedJson(v)) } }
		element.isJsonArray -> JsonArray().also { arr -> element.asJsonArray.forEach { arr.add(unwrapNestedJson(it)) } }
		element.isJsonPrimitive && element.asJsonPrimitive.isString -> parseNestedObject(element.asString)?.let { unwrapNestedJson(it) } ?: element
		else -> element
	}

	/**
	 * This returns null both for text that fails to parse and for text that parses to something
	 * other than an object.
	 */
	private fun parseNestedObject(text: String): JsonElement? = try {
		JsonParser().parse(text).takeIf { it.isJsonObject }
	} catch (e: Exception) {
		null
	}
}
