/*
 * Shows site details by choosing what to pass to a SiteDetailChildFragment, based on its
 * arguments. The factory stores either a whole Site serialized to JSON or just a site id.
 * onViewCreated checks for the serialized site first, parses it with Gson through SiteTypeToken,
 * and otherwise falls back to the id.
 */
package co.galvania.android.core.sites.detail

import android.os.Bundle
import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.detail.DetailFragment
import co.galvania.android.core.sites.model.Site
import com.obravia.android.spencer.core.utils.GsonParser

class SiteDetailFragment : DetailFragment() {

    companion object FragmentFactory {

        private const val KEY_SITE_ID = "SITE_ID"
        private const val KEY_SITE_INFO = "SITE_INFO"

        /**
         * Serializes the site with the shared GsonParser so it can travel in the argument bundle
         * as a string.
         */
        fun create(site: Site): SiteDetailFragment {
            return SiteDetailFragment()
                .apply {
                    val argumentBundle = Bundle()
                    argumentBundle.putString(KEY_SITE_INFO, GsonParser.singleton.GsonDataToString(site))
                    arguments = argumentBundle
                }
        }

        fun create(siteId: String): SiteDetailFragment {
            return SiteDetailFragment()
                .apply {
                    val argumentBundle = Bundle()
                    argumentBundle.putString(KEY_SITE_ID, siteId)
                    arguments = argumentBundle
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, no child fragment is shown.
        val arguments = arguments ?: return
        // If both keys are present, the serialized site wins; with neither key, nothing is added.
        when {
            arguments.containsKey(KEY_SITE_INFO) -> {
                val parser = GsonParser.singleton
                val siteInfo = arguments.getString(KEY_SITE_INFO)
                var site: Site? = null
                if (siteInfo != null) {
                    // Parse failures are logged; a missing site then fails below
                    try {
                        // SiteTypeToken supplies the Site type that Gson needs to build the
                        // object.
                        site = parser.gson.fromJson(siteInfo, SiteTypeToken().type)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(parser, e)
                    }
                }
                val fragment = SiteDetailChildFragment.create(site!!, false)
                replaceFragment(fragment, false)
            }
            arguments.containsKey(KEY_SITE_ID) -> {
                val fragment = SiteDetailChildFragment.create(arguments.getString(KEY_SITE_ID)!!, false)
                replaceFragment(fragment, false)
            }
        }
    }

    /**
     * Returns no screen name, unlike SiteDetailActivity, which returns site_detail.
     */
    override fun getScreenName(): String? = null
}
