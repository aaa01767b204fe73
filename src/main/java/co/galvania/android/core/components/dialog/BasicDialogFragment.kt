/*
 * Shows a full-width dialog with a title, a description and up to two buttons, all read from the
 * fragment's arguments Bundle. The companion getInstance overloads build that Bundle and store an
 * optional ApiException as a JSON string. Lazy properties read the values back on first use, which
 * happens in onViewCreated after the layout is inflated. Click listeners live only on the
 * instance, so callers set them after creating the fragment.
 */
package co.galvania.android.core.components.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreActivity

import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

import org.koin.android.ext.android.inject

class BasicDialogFragment : SpencerDialogFragment() {
    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()
    /**
     * Every text property uses arguments!!, so the fragment must be given arguments (as
     * getInstance does) before its view is built; an absent key yields "".
     */
    private val title: String by lazy {
        arguments!!.getString(
            KEY_TITLE
        ) ?: ""
    }
    private val description: String by lazy {
        arguments!!.getString(
            KEY_DESCRIPTION
        ) ?: ""
    }
    private val btnRightText: String by lazy {
        arguments!!.getString(
            KEY_RIGHT
        ) ?: ""
    }
    private val btnLeftText: String by lazy {
        arguments!!.getString(
            KEY_LEFT
        ) ?: ""
    }
    /**
     * Decoded on first access from the JSON that getInstance wrote; stays null when no exception
     * was passed.
     */
    private val error: ApiException? by lazy {
        val parser = GsonParser.singleton
        val json = arguments!!.getString(
            KEY_ERROR
        )
        var result: ApiException? = null
        if (json != null) {
            // Parse failures are logged and leave the error unset
            try {
                // The anonymous TypeToken subclass tells Gson which type to build.
                result = parser.gson.fromJson<ApiException>(json, object : TypeToken<ApiException>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        result
    }
    /**
     * Not kept in arguments, so a fragment rebuilt from saved state has no listener until one is
     * set again.
     */
    var btnRightListener: View.OnClickListener? = null
        set(value) {
            field = value
        }
    /**
     * JvmName gives this method its own JVM name so it does not clash with the property's
     * generated setBtnRightListener.
     */
    @JvmName("setBtnRightListenerFn") fun setBtnRightListener(listener: View.OnClickListener?) { btnRightListener = listener }
    var btnLeftListener: View.OnClickListener? = null
        set(value) {
            field = value
        }
    @JvmName("setBtnLeftListenerFn") fun setBtnLeftListener(listener: View.OnClickListener?) { btnLeftListener = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the frame and applies the fullscreen dialog theme; setStyle has to run before
        // the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Solid_Fullscreen_dialog)
    }

    override fun onStart() {
        super.onStart()
        //size
        dialog?.apply {
            // Runs in onStart, after the dialog and its window exist; the width fills the parent
            // and the height wraps the content.
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.component_dialog_basic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<NoveTextView>(R.id.txt_title).text = title
        requireView().findViewById<NoveTextView>(R.id.txt_description).text = description
        requireView().findViewById<NoveButton>(R.id.btn_right).text = btnRightText
        requireView().findViewById<NoveButton>(R.id.btn_left).text = btnLeftText

        // Blank also covers a missing left text, because absent keys read as empty; for example,
        // getInstance with a null left resource id shows only the right button.
        if (btnLeftText.isBlank()) {
            requireView().findViewById<NoveButton>(R.id.btn_left).visibility = View.GONE
        } else {
            requireView().findViewById<NoveButton>(R.id.btn_left).visibility = View.VISIBLE
        }

        // The listener is looked up when the click happens, so one set after showing still works;
        // with none set, this handler does nothing further.
        requireView().findViewById<NoveButton>(R.id.btn_left).setOnClickListener {
            if (error != null) {
                (context as? CoreActivity)?.getScreenName()
            }
            btnLeftListener?.onClick(it)
        }
        requireView().findViewById<NoveButton>(R.id.btn_right).setOnClickListener {
            if (error != null) {
                (context as? CoreActivity)?.getScreenName()
            }
            btnRightListener?.onClick(it)
        }
        if (error != null) {
            (context as? CoreActivity)?.getScreenName()
        }
    }

    companion object {
        const val KEY_TITLE = "TITLE"
        const val KEY_DESCRIPTION = "DESCRIPTION"
        const val KEY_LEFT = "DISMISS"
        const val KEY_RIGHT = "CANCEL"
        const val KEY_ERROR = "ERROR"

        /**
         * Resolves the resource ids with context and turns a null left id into "" so the left
         * button ends up hidden, then delegates to the String overload.
         */
        fun getInstance(
            context: Context,
            title: Int,
            description: Int,
            btnLeftTextResourceId: Int?,
            btnRightTextResourceId: Int,
            apiException: ApiException? = null
        ): BasicDialogFragment {
            return getInstance(
                context.getString(title),
                context.getString(description),
                btnLeftTextResourceId?.let { context.getString(it) } ?: "",
                context.getString(btnRightTextResourceId),
                apiException
            )
        }

        /**
         * Packs the texts into a Bundle; a null left text leaves its key out, and the exception is
         * stored as a JSON string that the error property parses back.
         */
        fun getInstance(
            title: String,
            description: String,
            btnLeftText: String?,
            btnRightText: String,
            apiException: ApiException? = null
        ): BasicDialogFragment {
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_DESCRIPTION, description)
            args.putString(KEY_RIGHT, btnRightText)
            btnLeftText?.let {
                args.putString(KEY_LEFT, it)
            }
            apiException?.let {
                args.putString(KEY_ERROR, GsonParser.singleton.GsonDataToString(it))
            }
            val fragment =
                BasicDialogFragment()
            // Arguments survive fragment recreation, unlike the listener fields.
            fragment.arguments = args
            return fragment
        }
    }
}
