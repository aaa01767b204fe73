package co.selrania.android.orm.type

/**
 * Stores fields of a type the ORM does not know as TEXT. Registered with
 * BaseDatabaseManager.addSerializableFieldType.
 */
abstract class FieldSerializer<T>(val fieldType: Class<T>) {
    abstract fun serialize(value: T): String
    abstract fun deserialize(value: String): T
}
