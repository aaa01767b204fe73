/*
 * Maps one BaseEntity subclass to a table through its EntitySpec. Construction creates or extends
 * the table. add, update and addOrUpdate turn entities into ContentValues with putValue, and query
 * runs a QueryBuilder, turning SELECT rows back into objects with getObjectFromCursor and
 * readValue. Types outside the built-in ones go through the manager's serializers in both
 * directions, stored as text.
 */
package co.selrania.android.orm.base

import android.content.ContentValues
import android.database.Cursor

import co.selrania.android.orm.query.QueryBuilder
import co.selrania.android.orm.query.result.QueryResult
import co.selrania.android.orm.repository.CreateRowBuilder
import co.selrania.android.orm.repository.UpgradeTableQuery
import co.selrania.android.orm.spec.ColumnSpec
import co.selrania.android.orm.spec.EntitySpec

import java.lang.reflect.Field

/**
 * Reads and writes one entity class in its table, which is created (or given its missing
 * columns) when the repository is built.
 */
open class BaseRepository<T : BaseEntity>(val databaseManager: BaseDatabaseManager, private val clazz: Class<T>) {

    /**
     * Built by reflection once per repository; its column order is the column order of CREATE
     * TABLE.
     */
    val entitySpec: EntitySpec = EntitySpec.create(clazz)

    init {
        val db = databaseManager.database
        val createRow = CreateRowBuilder(databaseManager)
        // An entity with no @Column fields gives an empty column list, which SQLite rejects as a
        // syntax error.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${entitySpec.name} (${entitySpec.columns.joinToString { createRow.buildCreateRow(it) }})")
        UpgradeTableQuery(this, db).upgrade(entitySpec)
    }

    fun startQuery(): QueryBuilder<T> = QueryBuilder()

    /**
     * SELECT gives the matching rows in the given order; UPDATE sets the update values on the
     * matching rows and DELETE removes them, both with an empty result.
     */
    fun query(query: QueryBuilder<T>): QueryResult<T> {
        val db = databaseManager.database
        // SQL and arguments come from the same filter, so placeholders and values line up; with no
        // filter both stay null and the statement covers every row.
        val where = query.whereFilter?.toSql()
        val args = query.whereFilter?.getArguments()?.toTypedArray()
        return when (query.queryType) {
            // The cursor stays open inside the QueryResult until it is read. Rows are built with
            // the overridable getObjectFromCursor, so a subclass repository can choose the
            // concrete type per row.
            QueryBuilder.QueryType.SELECT ->
                QueryResult(db.query(entitySpec.name, null, where, args, null, null, query.orderBy?.toSql())) { getObjectFromCursor(it) }
            QueryBuilder.QueryType.UPDATE -> {
                val values = ContentValues()
                // Values go through putValue, so a Boolean becomes 1 or 0 and other types go
                // through a serializer; column names are used as given.
                query.updateValues.forEach { putValue(values, it.column, it.value) }
                db.update(entitySpec.name, values, where, args)
                QueryResult(null) { null }
            }
            QueryBuilder.QueryType.DELETE -> {
                db.delete(entitySpec.name, where, args)
                QueryResult(null) { null }
            }
        }
    }

    /**
     * A generated key left unset (null or 0) is assigned by SQLite and written back into the
     * entity.
     */
    fun add(entity: T) {
        val primaryKey = entitySpec.primaryKey
        // Example: with a generated key and an id field of 0, the key column is left out, SQLite
        // assigns a rowid such as 7, and 7 is written back. An id of 5 that is already set is
        // inserted as given.
        val generateKey = primaryKey != null && primaryKey.generate && !hasKey(entity)
        val rowId = databaseManager.database.insert(entitySpec.name, null, toContentValues(entity, includeKey = !generateKey))
        if (rowId == -1L) throw IllegalStateException("Could not insert row into ${entitySpec.name}")
        if (rowId != -1L && generateKey) {
            // setFieldValue converts the Long rowid to the field's type.
            setFieldValue(primaryKey!!.field, entity, rowId)
        }
    }

    /**
     * Writes every column of the row with the entity's key. Returns the number of rows changed.
     */
    fun update(entity: T): Int {
        val primaryKey = entitySpec.primaryKey ?: throw IllegalStateException("${entitySpec.name} has no primary key")
        return databaseManager.database.update(entitySpec.name, toContentValues(entity, includeKey = false),
                "${primaryKey.columnName} = ?", arrayOf(primaryKey.field.get(entity).toString()))
    }

    fun addOrUpdate(entity: T) {
        // An entity with no primary key, or with a key that is null or 0, is inserted at once;
        // otherwise update runs first and add only when no row had that key.
        if (entitySpec.primaryKey == null || !hasKey(entity) || update(entity) == 0) add(entity)
    }

    fun deleteById(id: Int) {
        val primaryKey = entitySpec.primaryKey ?: throw IllegalStateException("${entitySpec.name} has no primary key")
        databaseManager.database.delete(entitySpec.name, "${primaryKey.columnName} = ?", arrayOf(id.toString()))
    }

    fun deleteAll() {
        databaseManager.database.delete(entitySpec.name, null, null)
    }

    /**
     * Open so a subclass can pick a subclass type per row and pass it to the two-argument form.
     */
    open fun getObjectFromCursor(c: Cursor): T? = getObjectFromCursor(c, clazz)

    /**
     * Builds the given class (the entity class or a subclass) with its no-arg constructor and
     * fills the column fields from the current row.
     */
    fun getObjectFromCursor(c: Cursor, type: Class<out T>): T? {
        val constructor = type.getDeclaredConstructor()
        // Lets a private or protected no-arg constructor be used; a class without one throws
        // NoSuchMethodException here.
        constructor.isAccessible = true
        val entity = constructor.newInstance()
        entitySpec.columns.forEach { column ->
            val index = c.getColumnIndex(column.columnName)
            // A column missing from the cursor (index -1) leaves the field at its constructor
            // value.
            if (index >= 0) {
                val value = readValue(c, index, column.field.type)
                // Setting null into a primitive field would throw, so a NULL column leaves such a
                // field at its constructor value; object fields get null.
                if (value != null || !column.field.type.isPrimitive) column.field.set(entity, value)
            }
        }
        return entity
    }

    private fun hasKey(entity: T): Boolean {
        val value = entitySpec.primaryKey?.field?.get(entity)
        // A key of zero counts as no key, so an entity with id 0 is never looked up as an existing
        // row.
        return value != null && !(value is Number && value.toLong() == 0L)
    }

    private fun toContentValues(entity: T, includeKey: Boolean): ContentValues {
        val values = ContentValues()
        entitySpec.columns.filter { includeKey || !it.primaryKey }.forEach { column: ColumnSpec ->
            putValue(values, column.columnName, column.field.get(entity))
        }
        return values
    }

    private fun putValue(values: ContentValues, column: String, value: Any?) {
        // Example: true is stored as 1, a Short 3 as 3L, and a Date with a registered serializer
        // as its text; a type with no serializer falls back to toString.
        when (value) {
            null -> values.putNull(column)
            is String -> values.put(column, value)
            is Boolean -> values.put(column, if (value) 1 else 0)
            is Int, is Long, is Short, is Byte -> values.put(column, (value as Number).toLong())
            is Float, is Double -> values.put(column, (value as Number).toDouble())
            is ByteArray -> values.put(column, value)
            else -> values.put(column, databaseManager.getSerializer(value.javaClass)?.serialize(value) ?: value.toString())
        }
    }

    private fun readValue(c: Cursor, index: Int, type: Class<*>): Any? {
        if (c.isNull(index)) return null
        // Reverses putValue: any non-zero integer reads as true, and a type with no serializer
        // reads as null.
        return when (type) {
            String::class.java -> c.getString(index)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(index)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(index)
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(index) != 0
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(index)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(index)
            ByteArray::class.java -> c.getBlob(index)
            else -> databaseManager.getSerializer(type)?.deserialize(c.getString(index))
        }
    }

    private fun setFieldValue(field: Field, entity: T, rowId: Long) {
        // Key fields of other types receive the rowid as text, e.g. 7 becomes "7".
        when (field.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> field.set(entity, rowId.toInt())
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> field.set(entity, rowId)
            else -> field.set(entity, rowId.toString())
        }
    }
}
