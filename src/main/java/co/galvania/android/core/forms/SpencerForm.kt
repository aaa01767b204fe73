/*
 * Describes one form to render and submit, and tells from its JSON schema whether it asks for any
 * input.
 */
package co.galvania.android.core.forms

import co.galvania.android.core.forms.api.ApiFormMethod
import co.galvania.android.core.forms.data.JsonSchema

data class SpencerForm(
    val title: String,
    val buttonText: String,
    val uiScheme: Map<String, Any?>?,
    val jsonScheme: JsonSchema,
    val formData: String?,
    val formAction: String?,
    val apiMethod: ApiFormMethod,
    val apiEndpoint: String,
    val apiCallName: String,
    val submitLoadingText: String
) {

    /**
     * Every schema key except "title" counts as an input, so a title-only schema makes an empty
     * form.
     */
    fun fetchInputs(): Map<String, Any> {
        return jsonScheme.filterKeys { it != "title" }
    }

    fun isEmptyForm(): Boolean {
        return fetchInputs().isEmpty()
    }
}
