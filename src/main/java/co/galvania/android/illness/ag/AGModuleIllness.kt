/*
 * Models the illness module's settings, read by the aggregated config under the module name
 * module_illness, with JSON keys mapped through Gson's SerializedName.
 */
package co.galvania.android.illness.ag

import co.galvania.android.core.aggregatedconfig.data.AGModuleConfig
import co.galvania.android.core.aggregatedconfig.data.AGModuleConfigRequiredField

import com.google.gson.annotations.SerializedName

/**
 * All three fields carry the required-field marker, and only the two lists may be null. The form
 * stays a nested map of raw values here and is not an AGAdditionalDetailsForm.
 */
@AGModuleConfig(moduleName = "module_illness")
data class AGModuleIllness(
    @SerializedName("required_actions") @AGModuleConfigRequiredField val requiredActions: List<String>?,
    @SerializedName("contact_methods") @AGModuleConfigRequiredField val contactMethods: List<String>?,
    @SerializedName("additional_details_form") @AGModuleConfigRequiredField val additionalDetailsForm: Map<String, Map<String, Any>>)
