/*
 * Records a version-code update and the new name; the fields are private, so only the generated
 * toString and equality expose them.
 */
package co.galvania.android.core.version.models

data class AppVersionUpdateModel(
  private val previousVersionCode: Long,
  private val newVersionCode: Long,
  private val newVersionName: String
)
