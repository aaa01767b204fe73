package co.selrania.android.orm.annotation

import co.selrania.android.orm.base.BaseRepository
import kotlin.reflect.KClass

/**
 * Marks a class stored in its own table. An empty name uses the class's simple name; the
 * repository class is built with a (BaseDatabaseManager) constructor.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity(
        val name: String = "",
        val repositoryClass: KClass<out BaseRepository<*>> = BaseRepository::class)
