/*
 * Holds the href of a stored file that nodes and search results point to.
 */
package co.galvania.rn.documentlibrary.search.model

data class StorageFile(
    val href: String
)
