/*
 * Gives Gson the Site type, for parsing JSON into a Site.
 */
package co.galvania.android.core.sites.detail

import co.galvania.android.core.sites.model.Site
import com.google.gson.reflect.TypeToken

class SiteTypeToken : TypeToken<Site>()
