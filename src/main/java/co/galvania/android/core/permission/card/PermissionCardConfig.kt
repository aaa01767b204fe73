/*
 * Holds the card's display texts and the permission id it requests.
 */
package co.galvania.android.core.permission.card

data class PermissionCardConfig(
    val title: String,
    val description: String,
    val btn_text: String,
    val permissionType: String
)
