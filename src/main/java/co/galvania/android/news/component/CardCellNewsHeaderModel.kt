/*
 * Holds a news card header's data: a timestamp with its icon, a title, and two optional counters,
 * which appear only while showLikesAndComments is true.
 */
package co.galvania.android.news.component

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import org.joda.time.DateTime

data class CardCellNewsHeaderModel(
    val publishedAtImg: ImageViewSource,
    val publishedAt: DateTime,
    val leftCounterImage: ImageViewSource? = null,
    val leftCount: Int? = null,
    val rightCounterImage: ImageViewSource? = null,
    val rightCount: Int? = null,
    val title: String,
    val showLikesAndComments: Boolean = true
): ComponentModel()
