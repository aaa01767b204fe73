/*
 * Builds each column's SQL from its field's Java type and key flags; BaseRepository joins these
 * into CREATE TABLE.
 */
package co.selrania.android.orm.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.spec.ColumnSpec

/**
 * Column definitions for CREATE TABLE and ALTER TABLE ADD, e.g. "timestamp INTEGER DEFAULT 0".
 * Primitive fields default to 0, so rows older than an added column read as 0 / false.
 */
internal class CreateRowBuilder(private val databaseManager: BaseDatabaseManager) {

    fun buildCreateRow(column: ColumnSpec): String {
        val row = "${column.columnName} ${getSqlType(column.field.type)}"
        return when {
            // A generated key is INTEGER PRIMARY KEY AUTOINCREMENT whatever the field's type,
            // since SQLite allows AUTOINCREMENT only on an INTEGER key.
            column.generate -> "${column.columnName} INTEGER PRIMARY KEY AUTOINCREMENT"
            // A plain key, e.g. a String id, gives "id TEXT PRIMARY KEY" with no default.
            column.primaryKey -> "$row PRIMARY KEY"
            column.field.type.isPrimitive -> "$row DEFAULT 0"
            else -> row
        }
    }

    /**
     * Boxed and primitive types map alike. Any other type is TEXT only when a serializer is
     * registered; otherwise building the repository throws here.
     */
    private fun getSqlType(type: Class<*>): String = when (type) {
        String::class.java -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Short::class.javaPrimitiveType, Short::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Float::class.javaPrimitiveType, Float::class.javaObjectType,
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        ByteArray::class.java -> "BLOB"
        else -> if (databaseManager.getSerializer(type) != null) "TEXT"
                else throw IllegalArgumentException("No column type for ${type.name}: register a serializer")
    }
}
