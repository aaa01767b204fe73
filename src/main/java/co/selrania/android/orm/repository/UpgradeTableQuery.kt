/*
 * Brings an existing SQLite table up to its entity spec by adding the columns it lacks. upgrade
 * reads the table's current column names, keeps only the spec columns not among them, and runs one
 * ALTER TABLE ADD statement per missing column, using the column definition built by
 * CreateRowBuilder; existing columns are never altered or dropped.
 */
package co.selrania.android.orm.repository

import android.database.sqlite.SQLiteDatabase
import android.os.Build
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.spec.EntitySpec

internal class UpgradeTableQuery<T : BaseEntity>(private val repository: BaseRepository<T>, private val db: SQLiteDatabase) {


    fun upgrade(entitySpec : EntitySpec) {
        val columnNames = getColumnNames(entitySpec)
        // Example: spec columns id, name and age against a table holding id and name leave only
        // age, so one ALTER statement runs; if every column exists, none runs.
        val columnSpecs = entitySpec.columns.filter { !columnNames.contains(it.columnName) }
        val createRow = CreateRowBuilder(repository.databaseManager)

        columnSpecs.forEach {
            val alterColumn = "ALTER TABLE ${entitySpec.name} ADD ${createRow.buildCreateRow(it)}"
            db.execSQL(alterColumn)

        }
    }

    private fun getColumnNames(spec: EntitySpec): List<String> {
        val columnNames: List<String>
        // Below Android P, the names come from the header of an unfiltered query's cursor, without
        // stepping through its rows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val cursor = db.query(spec.name, null, null, null, null, null, null)
            columnNames = cursor.columnNames.toList()
            cursor.close()
        } else {
            val cursor = db.rawQuery("PRAGMA table_info(${spec.name})", arrayOf())
            // Each row of table_info describes one column; its "name" field holds the column name
            columnNames = cursor.map { it.getString(it.getColumnIndex("name")) }.toList()
        }
        return columnNames
    }

}
