/*
 * One @Column field: its column name, its reflective field handle and its key flags.
 */
package co.selrania.android.orm.spec

import java.lang.reflect.Field

class ColumnSpec(val columnName: String, val field: Field, val primaryKey: Boolean, val generate: Boolean)
