/*
 * Plain data describing a critical card, in which only the text is nullable.
 */
package co.galvania.android.myday.cards.critical

data class CriticalCardConfig(
    val id: Int,
    val title: String,
    val updatedTime: String,
    val tag: String,
    val text: String?,
    val buttonTitle: String
)
