/*
 * Describes one task publication; only id is nullable, and it carries one category HrefLink plus a
 * list of them.
 */
package co.galvania.android.myday.api.model.taskPublication

import co.galvania.android.core.api.data.HrefLink

/**
 * Priority is a plain Int, and every date field stays an unparsed string.
 */
data class TaskPublicationModel(
    val id: Int?,
    val content_title: String,
    val content_description: String,
    val status: String,
    val priority: Int,
    val due_date: String,
    val type: String,
    val created_at: String,
    val category: HrefLink,
    val categories: List<HrefLink>
)
