/*
 * Holds the data for a company news header as an immutable ComponentModel: a title and timestamp
 * that are always present, plus optional media, tags and two image-and-count pairs.
 */
package co.galvania.android.news.component

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.media.Media
import co.galvania.android.core.view.ImageView.ImageViewSource
import org.joda.time.DateTime

data class CompanyNewsHeaderModel(
    val media: Media?,
    val timeStamp: DateTime,
    val leftCounterImage: ImageViewSource?,
    val leftCount: Int?,
    val rightCounterImage: ImageViewSource?,
    val rightCount: Int?,
    val title: String,
    val tags: List<TagModel>?
) : ComponentModel()
