/*
 * Hosts the site detail screen. createIntent stores the site id in the intent extras, and
 * loadFragment reads it back to show a SiteDetailFragment that finishes this activity when closed.
 */
package co.galvania.android.core.sites.detail

import android.content.Context
import android.content.Intent
import co.selrania.android.spencer.core.R
import co.galvania.android.core.detail.DetailActivity

class SiteDetailActivity : DetailActivity() {

    /**
     * This is lazy, so the intent is read only on first use; a missing extra becomes an empty id.
     */
    private val siteId: String by lazy { intent.getStringExtra(KEY_SITE_ID).orEmpty() }

    override fun loadFragment() {
        super.loadFragment()
        val fragment = SiteDetailFragment
            .create(siteId)
            .apply {
                closeListener = {
                    finish()
                }
            }
        // Using replace swaps out any fragment already in frm_content.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frm_content, fragment)
            .commit()
    }

    override fun getScreenName() = "site_detail"

    companion object {
        const val KEY_SITE_ID = "SITE_ID"
        fun createIntent(context: Context, siteId: String): Intent {
            val intent = Intent(context, SiteDetailActivity::class.java)
            intent.putExtra(KEY_SITE_ID, siteId)
            return intent
        }
    }
}
