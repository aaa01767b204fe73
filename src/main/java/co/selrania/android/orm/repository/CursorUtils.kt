package co.selrania.android.orm.repository

import android.database.Cursor

/**
 * Reads every row of the cursor, then closes it.
 */
internal fun <R> Cursor.map(transform: (Cursor) -> R): List<R> = use {
    val list = mutableListOf<R>()
    while (moveToNext()) list.add(transform(this))
    list
}
