/*
 * Joins the filters with AND, each in parentheses, with their arguments concatenated in
 * placeholder order.
 */
package co.selrania.android.orm.query.filter

class AndFilter(private vararg val filters: IFilter) : IFilter {
    override fun toSql(): String = filters.joinToString(" AND ") { "(${it.toSql()})" }
    override fun getArguments(): List<String> = filters.flatMap { it.getArguments() }
}
