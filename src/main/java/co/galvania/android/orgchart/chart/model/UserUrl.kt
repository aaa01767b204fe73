/*
 * Wraps a user URL string in a distinct type that is usually stored as the bare string.
 */
package co.galvania.android.orgchart.chart.model

@JvmInline
value class UserUrl(
    val url: String
)
