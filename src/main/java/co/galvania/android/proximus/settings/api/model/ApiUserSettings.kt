/*
 * Settings body for the GET and PUT calls, holding one auto_approve flag.
 */
package co.galvania.android.proximus.settings.api.model

data class ApiUserSettings(
    val auto_approve: Boolean
)
