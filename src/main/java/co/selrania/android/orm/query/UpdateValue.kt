package co.selrania.android.orm.query

/**
 * A column and the value an UPDATE query sets it to.
 */
class UpdateValue(val column: String, val value: Any?)
