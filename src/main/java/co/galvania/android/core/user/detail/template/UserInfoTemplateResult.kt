/*
 * Holds grouped detail items alongside a flat list of additional properties.
 */
package co.galvania.android.core.user.detail.template

data class UserInfoTemplateResult(
    val detailItems: List<UserInfoTemplateEngine.UserInfoGroupEntry>,
    val additionalProperties: List<UserInfoTemplateEngine.UserInfoEntry>
)
