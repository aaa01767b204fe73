package co.galvania.android.core.components.pageheader.permission

/**
 * Object representation of the permission view.
 * Contain the title, the description and the text for the button.
 */
data class PermissionRequest(
    val title: String,
    val description: String,
    val buttonText: String
)
