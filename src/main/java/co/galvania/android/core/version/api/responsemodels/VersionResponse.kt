/*
 * Holds the reply of requestLatestVersion, including the download location and the force flag.
 */
package co.galvania.android.core.version.api.responsemodels

data class VersionResponse(
  val version: String,
  val platform: String,
  val download_uri: String,
  val force: Boolean
)
