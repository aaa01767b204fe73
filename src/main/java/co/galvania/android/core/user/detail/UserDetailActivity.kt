/*
 * Opens a user detail screen. createIntent packs a UUID and an entry point into extras, and
 * loadFragment reads them back lazily to build the detail fragment. The fragment is placed in the
 * content frame, and the activity finishes when the fragment closes.
 */
package co.galvania.android.core.user.detail

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import co.selrania.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint
import co.galvania.android.core.analytic.SpencerUserDetailAnalytics.ScreenUserDetailEntryPoint.OVERVIEW
import co.galvania.android.core.detail.DetailActivity

import kotlin.jvm.JvmStatic

class UserDetailActivity : DetailActivity() {

    /**
     * A missing extra gives an empty UUID instead of null.
     */
    private val spencerUUID by lazy { intent.getStringExtra(KEY_SPENCER_UUID) ?: "" }
    private val userDetailEntryPoint by lazy {
        // The stored string is upper-cased and matched against enum constant names. A missing
        // extra falls back to OVERVIEW, while a name with no match makes valueOf throw.
        intent?.getStringExtra("details")?.let {
            ScreenUserDetailEntryPoint.valueOf(it.toUpperCase())
        } ?: OVERVIEW
    }

    override fun loadFragment() {
        super.loadFragment()

        val fragment = UserDetailFragment.FragmentFactory.createFromSpencerUUID(spencerUUID, userDetailEntryPoint).apply {
            this.closeListener = {
                finish()
            }
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.frm_content, fragment as Fragment)
                .commit()
    }

    override fun getScreenName() = "user_detail"

    companion object {
        const val KEY_SPENCER_UUID = "SPENCERUUID"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context,
                         spencerUuid: String,
                         entryPoint: ScreenUserDetailEntryPoint = OVERVIEW): Intent {

            return Intent(context, UserDetailActivity::class.java).apply {
                putExtra(KEY_SPENCER_UUID, spencerUuid)
                // Stores the enum's value string, which the lazy reader upper-cases before calling
                // valueOf.
                putExtra("details", entryPoint.value)
            }
        }
    }
}
