/*
 * Lets the user edit an absence period group in a modal. createIntent stores the group in a
 * companion field and puts the group id and the JSON-encoded variation config into extras.
 * onCreate reads these back and opens an overview for several periods or a single-period editor
 * otherwise.
 */
package co.galvania.android.absence.request.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.core.app.modal.ModalActivity
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

/** Modal activity that edits an absence period group. */
class RequestEditModalActivity : ModalActivity() {

    /**
     * Falls back to an empty string when the extra is absent.
     */
    private val absenceGroupId: String by lazy { intent.getStringExtra(KEY_ABSENCE_GROUP_ID) ?: "" }
    /**
     * Decoded once, on first access; stays null if the extra is missing or Gson throws, and the
     * error is logged rather than rethrown.
     */
    private val moduleVariationConfig: Map<String, Any?>? by lazy {
        val parser = GsonParser.getSingleton()
        val json = intent?.extras?.getString(KEY_INTENT_MODULE_VARIATION_CONFIG)
        var config: Map<String, Any?>? = null
        if (json != null) {
            try {
                config = parser.gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type) as Map<String, Any?>?
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        config
    }

    override fun shouldShowDiscardDialog(): Boolean {
        // The overview fragment, or no fragment at all, never triggers the discard dialog.
        return (getCurrentFragment() as? RequestEditAbsencePeriodFragment)?.hasUpdatedData() ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarColor(R.color.bg_app)

        // A restored state skips this, so the existing fragment is not replaced again.
        if (savedInstanceState == null) {
            // Two periods open the overview; one opens the period editor directly; an empty list
            // makes first() throw.
            if (absencePeriodGroup.periods.size > 1) {
                replaceFragment(RequestEditOverviewFragment.createInstance(absencePeriodGroup, absenceGroupId, moduleVariationConfig as Map<String, Any>?), false)
            } else {
                val period = absencePeriodGroup.periods.first()
                replaceFragment(RequestEditAbsencePeriodFragment.createInstance(period, absenceGroupId, moduleVariationConfig as Map<String, Any>?), false)
            }
        }
    }

    override fun getScreenName(): String {
        return "screen_module_absences_edit_overview"
    }

    companion object {
        /**
         * Set by createIntent rather than carried in the intent, so it must be assigned before
         * onCreate reads it.
         */
        private lateinit var absencePeriodGroup: AbsencePeriodGroup
        private const val KEY_INTENT_MODULE_VARIATION_CONFIG = "variation_config"
        private const val KEY_ABSENCE_GROUP_ID = "absence_group_id"

        fun createIntent(activity: Activity, absencePeriodGroup: AbsencePeriodGroup, absenceGroupId: String, moduleVariationConfig: Map<String, Any?>?): Intent {
            this.absencePeriodGroup = absencePeriodGroup
            val intent = Intent(activity, RequestEditModalActivity::class.java)
            intent.putExtra(KEY_ABSENCE_GROUP_ID, absenceGroupId)
            intent.putExtra(KEY_INTENT_MODULE_VARIATION_CONFIG, GsonParser.getSingleton().GsonDataToString(moduleVariationConfig))
            return intent
        }
    }
}
