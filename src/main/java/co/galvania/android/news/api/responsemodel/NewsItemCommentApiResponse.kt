package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

/**
 * Response model for a news item comment as returned by the API
 */
data class NewsItemCommentApiResponse(
    val content: String,
    val user: HateosPropertyProxy<SpencerUser>,
    val updated_at: DateTime
)
