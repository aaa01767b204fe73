/*
 * Holds the title, body and button text shown by DefaultSiteCard.
 */
package co.galvania.android.core.profile

data class DefaultSiteCardConfig(
        val title: String,
        val body: String,
        val buttonText: String
)
