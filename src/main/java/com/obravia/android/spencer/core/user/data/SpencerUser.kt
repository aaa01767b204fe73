/*
 * Holds a user record that Gson fills from JSON, with field names and @Expose marks matching the
 * API keys, and derives display values from it. Raw fields hold names, contacts, organisation data
 * and dates. Computed getters combine them into a full name, initials, primary phone and email,
 * active status, and sites unwrapped from HATEOAS proxies. Equality and hashing cover a fixed set
 * of fields.
 */
package com.obravia.android.spencer.core.user.data

import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.sites.api.SiteDetailApiResponse
import co.galvania.android.core.sites.model.Site
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Arrays
import org.joda.time.DateTime

class SpencerUser() {

    @Expose
    var spencer_uuid: String = ""
    @Expose
    var email_business: String? = null
    @Expose
    var email_private: String? = null
    @Expose
    var domain: String? = null
    @Expose
    @SerializedName("title")
    var functionTitle: String? = null
    @Expose
    var lastname: String? = null
    @Expose
    var firstname: String? = null
    @Expose
    var subsidiary: String? = null
    @Expose
    var zone: String? = null
    @Expose
    var region: String? = null
    @Expose
    var sub_division: String? = null
    @Expose
    var division: String? = null
    /**
     * The setter is private, so only the class itself or Gson's reflective field access can assign
     * the value.
     */
    @Expose
    var department: String? = null
        private set
    @Expose
    var company: String? = null
    @Expose
    var employee_type: String? = null
    @Expose
    var contract_type: String? = null
    @Expose
    var workstation: String? = null
    @Expose
    var employee_code: String? = null
    @Expose
    var phone_business: String? = null
    @Expose
    var phone_business_mobile: String? = null
    @Expose
    var phone_private: String? = null
    @Expose
    var phone_private_mobile: String? = null
    @Expose
    var date_of_birth: DateTime? = null
    @Expose
    var company_join_date: DateTime? = null
    @Expose
    var profile_picture: HrefLink? = null
    @Expose
    var service_uuid: String? = null
    @Expose
    var manager: HrefLink? = null
    @Expose
    var additional_info: Array<ExtraInfo>? = null
    @Expose
    var activated_at: DateTime? = null
    @Expose
    var archived_at: DateTime? = null
    @Expose
    var country: String? = null
    @Expose
    var preferred_language: String? = null
    /**
     * Kept private; callers reach the site through getDefaultsite or defaultsite, which return
     * null when the proxy or its value is null.
     */
    @Expose
    @SerializedName("default_site")
    private var default_site_api_response: HateosPropertyProxy<SiteDetailApiResponse>? = null
    @Expose
    @SerializedName("current_site")
    private var current_site_api_response: HateosPropertyProxy<SiteDetailApiResponse>? = null

    /**
     * Delegates to the no-argument constructor, so every other field keeps its default.
     */
    constructor(spencer_uuid: String) : this() {
        this.spencer_uuid = spencer_uuid
    }

    fun getDefaultsite(): Site? = default_site_api_response?.value?.toSite()
    fun getCurrentSite(): Site? = current_site_api_response?.value?.toSite()
    /**
     * Built from getFullName, so a missing first name yields only the last name's initial.
     */
    fun getInitials() = SpencerUser.getInitials(getFullName())
    /**
     * A null part becomes empty, so firstname "Ana" with no lastname gives "Ana " and both null
     * give a single space.
     */
    fun getFullName() = "${firstname ?: ""} ${lastname ?: ""}"
    fun isActive() = (activated_at != null) && (archived_at == null)
    val defaultsite: Site? @JvmName("defaultsiteProperty") get() = getDefaultsite()
    val currentSite: Site? @JvmName("currentSiteProperty") get() = getCurrentSite()
    val initials: String @JvmName("initialsProperty") get() = getInitials()
    val fullName: String @JvmName("fullNameProperty") get() = getFullName()
    val isActive: Boolean @JvmName("isActiveProperty") get() = isActive()

    /**
     * Picks the first non-null number in this order. For example, with only phone_private and
     * phone_business set, phone_business wins.
     */
    val primaryPhone: String?
        get() = phone_business_mobile ?: phone_business ?: phone_private_mobile ?: phone_private

    val primaryEmail: String?
        get() = email_business ?: email_private


    companion object {
        /**
         * Splits on single spaces, keeps the first two pieces and drops empty ones. "Ana Lopez"
         * gives "AL". " Lopez" gives "L". "Mary Ann Smith" gives "MA", so a third word is never
         * used.
         */
        fun getInitials(fullName: String) = fullName
                .split(" ")
                .take(2)
                .map { it.firstOrNull() }
                .filterNotNull()
                .joinToString(separator = "")

        @JvmStatic
        val EMPTY by lazy { SpencerUser("") }
    }

    /**
     * Only a subset of the properties is compared; default_site_api_response and
     * current_site_api_response are left out of equals and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpencerUser

        // hashCode folds exactly these fields, so a field added here must also be added there, or
        // equal objects could hash differently.
        if (spencer_uuid != other.spencer_uuid) return false
        if (email_business != other.email_business) return false
        if (email_private != other.email_private) return false
        if (functionTitle != other.functionTitle) return false
        if (department != other.department) return false
        if (company != other.company) return false
        if (firstname != other.firstname) return false
        if (lastname != other.lastname) return false
        if (employee_code != other.employee_code) return false
        if (phone_business != other.phone_business) return false
        if (phone_business_mobile != other.phone_business_mobile) return false
        if (phone_private != other.phone_private) return false
        if (phone_private_mobile != other.phone_private_mobile) return false
        if (date_of_birth != other.date_of_birth) return false
        if (profile_picture != other.profile_picture) return false
        if (manager != other.manager) return false
        // Compares the arrays element by element through ExtraInfo's equals. Two null arrays count
        // as equal.
        if (!Arrays.equals(additional_info, other.additional_info)) return false
        return service_uuid == other.service_uuid
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, with 0 for
        // null. Reordering the fields changes the result.
        var result = spencer_uuid.hashCode()
        result = 31 * result + (email_business?.hashCode() ?: 0)
        result = 31 * result + (email_private?.hashCode() ?: 0)
        result = 31 * result + (functionTitle?.hashCode() ?: 0)
        result = 31 * result + (department?.hashCode() ?: 0)
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (firstname?.hashCode() ?: 0)
        result = 31 * result + (lastname?.hashCode() ?: 0)
        result = 31 * result + (employee_code?.hashCode() ?: 0)
        result = 31 * result + (phone_business?.hashCode() ?: 0)
        result = 31 * result + (phone_business_mobile?.hashCode() ?: 0)
        result = 31 * result + (phone_private?.hashCode() ?: 0)
        result = 31 * result + (phone_private_mobile?.hashCode() ?: 0)
        result = 31 * result + (date_of_birth?.hashCode() ?: 0)
        result = 31 * result + (profile_picture?.hashCode() ?: 0)
        result = 31 * result + (manager?.hashCode() ?: 0)
        // Arrays.hashCode hashes the array's contents, which keeps it consistent with the
        // Arrays.equals check in equals.
        result = 31 * result + (additional_info?.let { Arrays.hashCode(it) } ?: 0)
        result = 31 * result + (service_uuid?.hashCode() ?: 0)
        return result
    }


}
