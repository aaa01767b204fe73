/*
 * Holds a form's JSON schema together with an optional UI schema map.
 */
package co.galvania.android.core.profile

import co.galvania.android.core.forms.data.JsonSchema

data class ProfileForm(val json_schema: JsonSchema,
                       val ui_schema: Map<String, Any?>?)
