/*
 * Pairs a non-null integer id with a name string.
 */
package co.galvania.android.myday.api.model.taskPublication

data class CategoryModel(
    val id: Int,
    val name: String
)
