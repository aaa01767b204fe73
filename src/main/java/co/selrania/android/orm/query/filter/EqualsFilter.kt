/*
 * Matches rows whose column equals value, bound as one ? argument through asArgument.
 */
package co.selrania.android.orm.query.filter

class EqualsFilter(private val column: String, private val value: Any) : IFilter {
    override fun toSql(): String = "$column = ?"
    override fun getArguments(): List<String> = listOf(IFilter.asArgument(value))
}
