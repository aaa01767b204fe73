/*
 * Pairs comment text with its user and last update time, compared by value.
 */
package co.galvania.android.news.model

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime

data class NewsItemComment(val content: String,
                    val spencerUser: SpencerUser,
                    val updatedAt: DateTime)
