package co.selrania.android.orm.annotation

/**
 * The column identifying a row. With generate, SQLite assigns the value on insert and it is
 * written back into the field.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey(val generate: Boolean = false)
