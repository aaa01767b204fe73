/*
 * Form submission payload: an action string plus the form data as text.
 */
package co.galvania.android.core.forms.api

data class ApiFormData(
        val action: String,
        val form_data: String)
