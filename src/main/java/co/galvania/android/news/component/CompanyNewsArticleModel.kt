/*
 * Holds a company news article item: a title, an optional timestamp, optional media paired with
 * its image source, and an optional fixedAspectRation. @JvmOverloads lets Java callers leave out
 * that last value.
 */
package co.galvania.android.news.component

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.media.Media
import co.galvania.android.core.view.ImageView.ImageViewSource
import kotlin.Pair
import org.joda.time.DateTime

data class CompanyNewsArticleModel @JvmOverloads constructor(
    val title: String,
    val timeStamp: DateTime?,
    val media: Pair<Media, ImageViewSource>?,
    val fixedAspectRation: Float? = null
): ComponentModel()
