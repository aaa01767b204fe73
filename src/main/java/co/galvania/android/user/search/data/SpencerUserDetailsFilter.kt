/*
 * Strips contact fields from a SpencerUser that a bundled JSON whitelist does not allow. The
 * whitelist is read from assets on the first call and kept in a singleton field. Each call then
 * collects the entry names under the "phone" and "email" groups and nulls any of the six email or
 * phone fields whose key is absent.
 */
package co.galvania.android.user.search.data

import android.content.Context
import co.galvania.android.core.user.detail.template.UserTemplate
import com.obravia.android.spencer.core.user.data.SpencerUser

object SpencerUserDetailsFilter {

    private const val EMAIL_PRIVATE = "email_private"
    private const val EMAIL_BUSINESS = "email_business"

    private const val PHONE_PRIVATE = "phone_private"
    private const val PHONE_PRIVATE_MOBILE = "phone_private_mobile"

    private const val PHONE_BUSINESS = "phone_business"
    private const val PHONE_BUSINESS_MOBILE = "phone_business_mobile"

    /**
     * While this is null, filterUserDetails returns the user unchanged, and init tries the load
     * again on every call until it is set.
     */
    private var userTemplate: UserTemplate? = null

    private fun init(context: Context) {
        if (userTemplate == null) {
            userTemplate = UserTemplate.fromAssetFile(
                context = context,assetFilename = "client_core_user_detail_whitelist.json")
        }
    }

    /**
     * Mutates and returns the same instance. Example: if the email group lists only email_private
     * and no group is named "phone", then email_business and all four phone fields become null.
     */
    fun filterUserDetails(context: Context, user: SpencerUser): SpencerUser {
        init(context)

        userTemplate?.let { template ->
            val phonesWhitelist = template.data
                .filter { it.name == "phone" }
                .flatMap { it.entries }
                .map{ it.name }
            val emailsWhitelist = template.data
                .filter { it.name == "email" }
                .flatMap { it.entries }
                .map{ it.name }

            //Set to null which templateWhitelist does not contain
            if (!emailsWhitelist.contains(EMAIL_BUSINESS)) {
                user.email_business = null
            }

            if (!emailsWhitelist.contains(EMAIL_PRIVATE)) {
                user.email_private = null
            }

            if (!phonesWhitelist.contains(PHONE_BUSINESS)) {
                user.phone_business = null
            }

            if (!phonesWhitelist.contains(PHONE_BUSINESS_MOBILE)) {
                user.phone_business_mobile = null
            }

            if (!phonesWhitelist.contains(PHONE_PRIVATE)) {
                user.phone_private = null
            }

            if (!phonesWhitelist.contains(PHONE_PRIVATE_MOBILE)) {
                user.phone_private_mobile = null
            }
        }

        return user
    }
}
