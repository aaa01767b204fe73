/*
 * One ORDER BY term, e.g. create("name", Order.DESC) gives "name DESC".
 */
package co.selrania.android.orm.util

class OrderBy private constructor(val column: String, val order: Order) {

    fun toSql(): String = "$column ${order.name}"

    companion object {
        @JvmStatic
        fun create(column: String, order: Order): OrderBy = OrderBy(column, order)
    }
}
