package co.galvania.android.core.api.data

/**
 * Holds one href string: a link to a resource, such as a link's image or a user's picture.
 */
data class HrefLink(val href: String)
