package co.selrania.android.orm.query.result

import android.database.Cursor

/**
 * Rows of a SELECT, read once: toList and single close the cursor. UPDATE and DELETE results
 * hold no cursor.
 */
class QueryResult<T>(private val cursor: Cursor?, private val mapper: (Cursor) -> T?) {

    /**
     * Rows that could not be built into an object are left out.
     */
    fun toList(): List<T> {
        val list = mutableListOf<T>()
        cursor?.let {
            while (it.moveToNext()) {
                mapper(it)?.let { item -> list.add(item) }
            }
        }
        destroy()
        return list
    }

    /**
     * First row, or null when there is none.
     */
    fun single(): T? {
        val item = if (cursor != null && cursor.moveToFirst()) mapper(cursor) else null
        destroy()
        return item
    }

    fun destroy() {
        if (cursor != null && !cursor.isClosed) cursor.close()
    }
}
