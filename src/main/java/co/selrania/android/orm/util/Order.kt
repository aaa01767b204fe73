/*
 * Sort direction; its name is written as it stands into ORDER BY.
 */
package co.selrania.android.orm.util

enum class Order {
    ASC, DESC
}
