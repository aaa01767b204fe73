package co.galvania.android.linklibrary.model

/**
 * Holds one href string, as used for a link's image.
 */
data class THref(val href: String)
