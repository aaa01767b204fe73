package co.selrania.android.orm.query.filter

/**
 * A WHERE condition. Values are never written into the SQL: each one is a ? placeholder with its
 * value in getArguments, in the same order.
 */
interface IFilter {
    fun toSql(): String
    fun getArguments(): List<String>

    companion object {
        /**
         * Bound arguments are strings; SQLite converts them for INTEGER and REAL columns. Booleans
         * are stored as 1 and 0.
         */
        fun asArgument(value: Any): String = when (value) {
            is Boolean -> if (value) "1" else "0"
            else -> value.toString()
        }
    }
}
