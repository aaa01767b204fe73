package com.obravia.android.spencer.core.user.data

/**
 * One additional field of a user's profile, as the server sends it in additional_info: the field
 * key, its display title and value, the kind of action it allows ("email", "phone" …) and its
 * place in the list.
 */
data class ExtraInfo(
    val field: String,
    val title: String?,
    val value: String,
    val type: String,
    val position: Int?
)
