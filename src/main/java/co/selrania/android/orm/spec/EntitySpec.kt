package co.selrania.android.orm.spec

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey

/**
 * Table of an entity class: its @Entity name (else the simple class name) and the @Column fields
 * of the class and all its superclasses, base class fields first.
 */
class EntitySpec(val name: String, val columns: List<ColumnSpec>) {

    val primaryKey: ColumnSpec? = columns.firstOrNull { it.primaryKey }

    companion object {
        fun create(clazz: Class<*>): EntitySpec {
            val name = clazz.getAnnotation(Entity::class.java)?.name?.takeIf { it.isNotEmpty() } ?: clazz.simpleName
            val hierarchy = generateSequence(clazz) { it.superclass }.toList().asReversed()
            val columns = hierarchy.flatMap { type ->
                type.declaredFields.mapNotNull { field ->
                    val column = field.getAnnotation(Column::class.java) ?: return@mapNotNull null
                    val primaryKey = field.getAnnotation(PrimaryKey::class.java)
                    field.isAccessible = true
                    ColumnSpec(column.name.ifEmpty { field.name }, field, primaryKey != null, primaryKey?.generate == true)
                }
            }
            return EntitySpec(name, columns)
        }
    }
}
