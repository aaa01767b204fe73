package co.selrania.android.orm.annotation

/**
 * A field stored as a column. An empty name uses the field's name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String = "")
