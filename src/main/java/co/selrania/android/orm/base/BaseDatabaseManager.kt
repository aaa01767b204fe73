/*
 * Owns one SQLite database opened by name, the serializers for field types the ORM cannot store
 * directly, and one cached repository per entity class. Repositories take the database and
 * getSerializer from it. Serializers must be added before the repository of an entity using them
 * is first built, since building it creates the table and needs every column's type.
 */
package co.selrania.android.orm.base

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.type.FieldSerializer

open class BaseDatabaseManager(context: Context, val name: String) {

    /**
     * The schema has no version: each repository creates its table and adds missing columns.
     */
    private val helper = object : SQLiteOpenHelper(context.applicationContext ?: context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
    private val serializers = mutableListOf<FieldSerializer<*>>()
    private val repositories = mutableMapOf<Class<*>, BaseRepository<*>>()

    val database: SQLiteDatabase
        get() = helper.writableDatabase

    fun addSerializableFieldType(serializer: FieldSerializer<*>) {
        serializers.add(serializer)
    }

    /**
     * The first registered serializer whose fieldType is the type or a supertype of it wins, so
     * the order of registration matters when types overlap.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSerializer(type: Class<*>): FieldSerializer<Any>? =
            serializers.firstOrNull { it.fieldType.isAssignableFrom(type) } as FieldSerializer<Any>?

    /**
     * One repository per entity class: the @Entity repositoryClass, built with its
     * (BaseDatabaseManager) constructor, else a plain BaseRepository.
     */
    @Synchronized
    fun <T : BaseEntity> getRepository(entity: Class<T>): BaseRepository<*> = repositories.getOrPut(entity) {
        val repositoryClass = entity.getAnnotation(Entity::class.java)?.repositoryClass?.java
        if (repositoryClass == null || repositoryClass == BaseRepository::class.java) {
            BaseRepository(this, entity)
        } else {
            // Needs a public constructor taking exactly a BaseDatabaseManager; getConstructor
            // throws NoSuchMethodException otherwise.
            repositoryClass.getConstructor(BaseDatabaseManager::class.java).newInstance(this)
        }
    }
}
