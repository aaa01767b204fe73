/*
 * Runs the absence-request flow inside a modal screen. The companion builds the launch Intent with
 * a group id and, optionally, a day serialized to JSON through GsonParser. The activity reads both
 * values back lazily the first time they are used. onCreate colors the toolbar and then shows
 * RequestAbsenceDaysFragment with those values. goBackAndSelectCalendarDay writes the picked day
 * into that fragment's arguments before popping the back stack.
 */
package co.galvania.android.absence.request

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.core.app.modal.ModalActivity

import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class RequestAbsenceModalActivity : ModalActivity() {

    companion object IntentFactory {
        private const val KEY_ABSENCE_TYPE_GROUP_ID = "KEY_ABSENCE_TYPE_GROUP_ID"
        private const val KEY_SELECTED_DAY = "KEY_SELECTED_DAY"
        fun create(context: Context, absenceTypeGroupId: String, selectedDay: DateTime? = null): Intent =
            Intent(context, RequestAbsenceModalActivity::class.java)
                .putExtra(KEY_ABSENCE_TYPE_GROUP_ID, absenceTypeGroupId)
                .also {
                    // The day extra is written only for a non-null day, so its key may be absent
                    // from the Intent.
                    selectedDay?.let { day ->
                        it.putExtra(KEY_SELECTED_DAY, GsonParser.singleton.GsonDataToString(day))
                    }
                }
    }

    private val absenceTypeProvider by inject<AbsenceTypeProvider>()
    /**
     * A missing group id becomes an empty string rather than null, so later lookups receive a
     * non-null key.
     */
    private val absenceTypeGroupId: String by lazy { intent.getStringExtra(KEY_ABSENCE_TYPE_GROUP_ID) ?: "" }
    private val selectedDay: DateTime? by lazy {
        val parser = GsonParser.singleton
        val json = intent.getStringExtra(KEY_SELECTED_DAY) ?: ""
        try {
            // The anonymous TypeToken supplies the DateTime type to Gson. Any exception is logged
            // and turns into null, so a bad extra opens the fragment with no preselected day
            // instead of crashing.
            parser.gson.fromJson<DateTime>(json, object : TypeToken<DateTime>() {}.type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(parser, e)
            null
        }
    }

    /**
     * This is evaluated only on first access. It throws if the provider returns no prefix for the
     * group id.
     */
    private val translationPrefix: String by lazy {
        absenceTypeProvider.findTranslationPrefixFromType(absenceTypeGroupId)
            ?: throw IllegalStateException("Supported absence type groups in the module config should have a translation prefix.")
    }

    override fun getScreenName() = "screen_module_absences_create_calendar"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarColor(R.color.bg_app)
        loadData()
    }

    private fun loadData() {
        // This first read triggers both lazy properties, so the Intent extras are parsed at this
        // point.
        replaceFragment(RequestAbsenceDaysFragment.FragmentFactory.create(absenceTypeGroupId, true, selectedDay), false)
    }

    override fun shouldShowDiscardDialog(): Boolean = true

    /**
     * The fragment is looked up by its class simple name. If it is not found or has another type,
     * the method only pops the back stack. The day is stored as epoch millis under "prefDay", and
     * the fragment's arguments bundle must already exist.
     */
    fun goBackAndSelectCalendarDay(dateTime: DateTime) {
        (supportFragmentManager
            .findFragmentByTag(RequestAbsenceDaysFragment::class.java.simpleName)
                as? RequestAbsenceDaysFragment)?.apply {
            this.arguments!!.putLong("prefDay", dateTime.millis)
            ServiceProvider.get(LoggingService::class.java).log(this@RequestAbsenceModalActivity, dateTime)
        }
        // Popping immediately restores the previous back-stack entry synchronously, before the
        // method returns.
        supportFragmentManager.popBackStackImmediate()
    }

}
