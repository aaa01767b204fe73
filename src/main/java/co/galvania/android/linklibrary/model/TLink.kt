/*
 * Holds one link entry: its numeric id, name, type and image link, plus optional application and
 * web targets.
 */
package co.galvania.android.linklibrary.model

import co.galvania.android.core.api.data.HrefLink

data class TLink(
        val application_id: String? = null,
        val application_uri: String? = null,
        val id: Int,
        val image: HrefLink,
        val isExecutablePath: Boolean? = null,
        val name: String,
        val type: String,
        val web_url: String? = null
) {
    /**
     * Exact, case-sensitive match: "form" is true, "Form" is false.
     */
    fun isForm() = type == NAME_TYPE_FROM

    companion object {
        private const val NAME_TYPE_FROM = "form"
    }
}
