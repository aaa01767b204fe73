/*
 * Search hit with the node fields plus a calculated visibility type; storage_file may be null.
 */
package co.galvania.rn.documentlibrary.search.model

data class DocumentSearchResult(
    val calculated_visibility_type: String,
    val id: String,
    val name: String,
    val type: String,
    val storage_file: StorageFile?
)
