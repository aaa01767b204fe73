/*
 * Node returned by getNode; storage_file may be null, so check it before reading href.
 */
package co.galvania.rn.documentlibrary.search.model

data class DocumentNode(
    val id: String,
    val name: String,
    val type: String,
    val storage_file: StorageFile?
)
