/*
 * Declares the config for the module named in the annotation below: one list of extension strings,
 * marked as a required field.
 */
package co.galvania.android.shiftnext.api.models

import co.galvania.android.core.aggregatedconfig.data.AGModuleConfig
import co.galvania.android.core.aggregatedconfig.data.AGModuleConfigRequiredField

@AGModuleConfig(moduleName = "module_shift_v3")
data class AGModuleShiftNext(
    @field:AGModuleConfigRequiredField val extensions: List<String>,
)
