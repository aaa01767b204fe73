/*
 * Hosts one form screen. createIntent stores a SpencerForm as JSON in the launch intent, the lazy
 * spencerForm property parses it back, and onCreate hands it to a SpencerFormFragment through
 * loadForm. When the fragment reports a successful upload through onFormSubmitted, the response
 * text becomes the activity result and the screen closes. Both startActivity overloads throw, so
 * other screens can only be opened with startActivityForResult.
 */
package co.galvania.android.core.forms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.modal.ModalActivity
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.ResponseBody

open class SpencerFormActivity : ModalActivity() {

	companion object {
		var KEY_FORM = "KEY_FORM"
			private set
		var KEY_SHOW_DISCARD_DIALOG = "KEY_SHOW_DISCARD_DIALOG"
			private set

		fun createIntent(
			context: Context, spencerform: SpencerForm, showDiscardDialog: Boolean = false
		): Intent {
			val intent = Intent(context, SpencerFormActivity::class.java)
			// The form travels as a JSON string and is rebuilt by the spencerForm property below.
			intent.putExtra(KEY_FORM, GsonParser.singleton.GsonDataToString(spencerform))
			intent.putExtra(KEY_SHOW_DISCARD_DIALOG, showDiscardDialog)
			return intent
		}
	}

	override fun shouldShowDiscardDialog(): Boolean = intent.getBooleanExtra(
		KEY_SHOW_DISCARD_DIALOG, false
	)

	val KEY_RESPONSE_BODY = "RESPONSE_BODY"

	/**
	 * This is parsed on first access, which happens in loadForm during onCreate. A missing extra
	 * or a parse failure is logged, and then the non-null assertion throws.
	 */
	private val spencerForm: SpencerForm by lazy {
		val parser = GsonParser.singleton
		val json = intent.getStringExtra(KEY_FORM)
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

	override fun getScreenName(): String? {
			return null
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		loadForm()
	}

	@Deprecated("Use startActivityForResult")
	override fun startActivity(intent: Intent) {
		throw UnsupportedOperationException("StartActivity not allowed")
	}

	@Deprecated("Use startActivityForResult")
	override fun startActivity(intent: Intent, options: Bundle?) {
		throw UnsupportedOperationException("StartActivity not allowed")
	}

	@Throws(IOException::class)
	fun onFormSubmitted(responseBody: ResponseBody?) {
		var intent = Intent()
		// The body is read fully into a string here, and that read is what may throw the declared
		// IOException. A null body stores a null extra under KEY_RESPONSE_BODY.
		intent.putExtra(KEY_RESPONSE_BODY, responseBody?.string())
		setResult(Activity.RESULT_OK, intent)
		finish()
	}

	/**
	 * This is open so subclasses can change what is shown. The default reads spencerForm, so it
	 * needs the KEY_FORM extra.
	 */
	open fun loadForm() {
		replaceFragment(SpencerFormFragment.createFragment(spencerForm), false)
	}
}
