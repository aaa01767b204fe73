package co.selrania.android.orm.query

import co.selrania.android.orm.query.filter.IFilter
import co.selrania.android.orm.util.OrderBy

/**
 * Describes one query on a repository's table; run it with BaseRepository.query. Without a filter
 * the query covers every row.
 */
class QueryBuilder<T> {

    enum class QueryType {
        SELECT, UPDATE, DELETE
    }

    var queryType: QueryType = QueryType.SELECT
        private set
    var whereFilter: IFilter? = null
        private set
    var orderBy: OrderBy? = null
        private set
    var updateValues: List<UpdateValue> = emptyList()
        private set

    fun setQueryType(queryType: QueryType): QueryBuilder<T> = apply { this.queryType = queryType }

    fun setWhereFilter(filter: IFilter?): QueryBuilder<T> = apply { this.whereFilter = filter }

    fun setOrderBy(orderBy: OrderBy?): QueryBuilder<T> = apply { this.orderBy = orderBy }

    fun setUpdateValues(vararg values: UpdateValue): QueryBuilder<T> = apply { this.updateValues = values.toList() }
}
