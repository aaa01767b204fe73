package co.selrania.android.orm.query.filter

/**
 * Matches rows whose column holds the value anywhere in it (LIKE, so ASCII letters match in any
 * case).
 */
class ContainsFilter(private val column: String, private val value: String) : IFilter {
    override fun toSql(): String = "$column LIKE '%' || ? || '%' ESCAPE '\\'"
    override fun getArguments(): List<String> =
        listOf(value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))
}
