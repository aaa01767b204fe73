/*
 * Turns a SpencerUser into grouped display entries laid out by a UserTemplate.
 * generateEntriesForUser first converts the user's fixed, non-null fields into keyed entries with
 * formatted values. processTemplate then walks each template group in order, taking PROPERTY
 * entries from those keyed entries and ADDITIONAL_FIELD entries from the user's non-blank
 * additional info. Each additional info item is consumed when matched, so later template entries
 * cannot place it again. Groups that end up empty are dropped, and additional info left unmatched
 * is returned separately as leftovers in the UserInfoTemplateResult.
 */
package co.galvania.android.core.user.detail.template

import android.content.Context

import co.selrania.android.kotlin.getString
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.user.detail.template.models.ActionType
import co.galvania.android.core.user.detail.template.models.EntryType
import co.galvania.android.core.utils.SpencerPhoneFormat

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.format.DateTimeFormat

class UserInfoTemplateEngine(val context: Context) {

    /**
     * Used only for date_of_birth and company_join_date, producing text such as 02/03/1990 for 2
     * March 1990.
     */
    private val dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy")

    /**
     * key is matched against template entry names; visibleTitle stays null until a template label
     * supplies it; metaData keeps the unformatted source value, such as a raw phone string, a site
     * object or an additional info item.
     */
    data class UserInfoEntry(
        val key: String,
        val visibleTitle: String?,
        val visibleValue: String,
        val actionType : ActionType?,
        val metaData: Any? = null
    )
    data class UserInfoGroupEntry(
        val ico_name : String,
        val groupEntries : List<UserInfoEntry>
    )

    fun processTemplate(template: UserTemplate, user: SpencerUser): UserInfoTemplateResult {
        val userInfo = generateEntriesForUser(context, user)

        // Blank values are discarded before any matching, and the list is mutable so that matched
        // items can be removed as groups are processed.
        val leftOverAdditionInfo =
            (user.additional_info?.filter { a -> a.value.isNotBlank() }
                ?: listOf())
                .toMutableList()

        val groups = ArrayList<UserInfoGroupEntry>()

        for (templateGroup in template.data) {
            val entries = ArrayList<UserInfoEntry>()

            templateGroup.entries.forEach {
                val dataType = it.dataType
                when (dataType) {
                    EntryType.PROPERTY -> {
                        // find the info in the user fields
                        val property = userInfo.filter { a -> a.key == it.name }
                        entries.addAll(property.map { f ->
                            f.copy(visibleTitle = it.label?.let {
                                context.getString(it)
                            })
                        })
                    }
                    EntryType.ADDITIONAL_FIELD -> {
                        // Searching only the remaining items means a field already placed by an
                        // earlier entry or group is skipped here.
                        val additionalFields = leftOverAdditionInfo.filter { a -> a.field == it.name }
                        // Matched fields take their action type from the template entry rather
                        // than from their own type.
                        val fs = additionalFields.map { a ->
                            UserInfoEntry(
                                key = a.field, visibleTitle = a.title, visibleValue = a.value, actionType = it.actionType, metaData = a
                            )
                        }
                        leftOverAdditionInfo.removeAll(additionalFields)
                        entries.addAll(fs)
                    }
                    EntryType.UNKNOWN -> {
                        // Unknown entries are logged and contribute nothing; any other type is
                        // ignored silently.
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this, "Unknown prop in user entry")
                    }
                    else -> {
                    }
                }
            }

            // Empty groups are still added here and are filtered out afterwards.
            groups.add(UserInfoGroupEntry(templateGroup.icon_name, entries))
        }

        // Despite the name, this holds the template groups, keeping only those that received at
        // least one entry.
        val leftOverEntries = groups.filter { it.groupEntries.isNotEmpty() }

        // Additional info that no template entry claimed, with the action type parsed from the
        // item's own type field.
        val finalLeftovers = leftOverAdditionInfo.map { a ->
            UserInfoEntry(
                key = a.field, visibleTitle = a.title, visibleValue = a.value, actionType = ActionType.parse(a.type), metaData = a
            )
        }

        return UserInfoTemplateResult(leftOverEntries, finalLeftovers)
    }

    /**
     * Builds one entry per non-null field, in a fixed order, under fixed keys that PROPERTY
     * template entries must match (employee_type uses the key employee_type_string). Email values
     * are lowercased, phone values are formatted, site values show the site name, and dates use
     * dateFormatter, while metaData keeps the original value. Null fields become null list items
     * that filterNotNull removes.
     */
    private fun generateEntriesForUser(context: Context, user: SpencerUser): List<UserInfoEntry> {
        return listOf(
            user.functionTitle?.let {UserInfoEntry(key = "title", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.department?.let {UserInfoEntry(key = "department", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.company?.let {UserInfoEntry(key = "company", metaData = it, visibleTitle = null, visibleValue = it , actionType = null)},
            user.employee_code?.let {UserInfoEntry(key = "employee_code", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.date_of_birth?.let {UserInfoEntry(key = "date_of_birth", metaData = it, visibleTitle = null, visibleValue = dateFormatter.print(it), actionType = null)},
            user.email_business?.let {UserInfoEntry(key = "email_business", metaData = it, visibleTitle = null, visibleValue = it.toLowerCase(), actionType = ActionType.EMAIL)},
            user.email_private?.let { UserInfoEntry(key = "email_private", metaData = it, visibleTitle = null, visibleValue = it.toLowerCase(), actionType = ActionType.EMAIL) },
            user.phone_business?.let { UserInfoEntry(key = "phone_business", metaData = it, visibleTitle = null, visibleValue = formatPhone(it), actionType = ActionType.PHONE)},
            user.phone_business_mobile?.let { UserInfoEntry(key = "phone_business_mobile",  metaData = it, visibleTitle = null, visibleValue = formatPhone(it), actionType = ActionType.PHONE)},
            user.phone_private?.let { UserInfoEntry(key = "phone_private", metaData = it, visibleTitle = null, visibleValue = formatPhone(it), actionType = ActionType.PHONE)},
            user.phone_private_mobile?.let {UserInfoEntry(key = "phone_private_mobile",  metaData = it, visibleTitle = null, visibleValue = formatPhone(it), actionType = ActionType.PHONE)},
            user.workstation?.let { UserInfoEntry(key = "workstation", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.currentSite?.let {UserInfoEntry(key = "current_site", metaData = it, visibleTitle = null, visibleValue = it.name, actionType = ActionType.SITE)},
            user.defaultsite?.let{UserInfoEntry(key = "default_site", metaData = it, visibleTitle = null, visibleValue = it.name, actionType = ActionType.SITE)},
            user.employee_type?.let { UserInfoEntry(key = "employee_type_string", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.preferred_language?.let { UserInfoEntry(key = "preferred_language", metaData = it, visibleTitle = null, visibleValue = it, actionType = null)},
            user.division?.let { UserInfoEntry(key = "division", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.sub_division?.let { UserInfoEntry(key = "sub_division", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.domain?.let { UserInfoEntry(key = "domain", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.subsidiary?.let { UserInfoEntry(key = "subsidiary", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.country?.let { UserInfoEntry(key = "country", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.region?.let { UserInfoEntry(key = "region", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.zone?.let { UserInfoEntry(key = "zone", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.contract_type?.let { UserInfoEntry(key = "contract_type", metaData = it, visibleTitle = null, visibleValue = it, actionType = null) },
            user.company_join_date?.let { UserInfoEntry(key = "company_join_date", metaData = it, visibleTitle = null, visibleValue = dateFormatter.print(it), actionType = null) }
        ).filterNotNull()
    }

    /**
     * Display formatting for phone values is delegated entirely to SpencerPhoneFormat.
     */
    private fun formatPhone(input : String) = SpencerPhoneFormat.print(input)

}
