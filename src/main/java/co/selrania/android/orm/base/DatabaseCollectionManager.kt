package co.selrania.android.orm.base

import android.content.Context

class DatabaseCollectionManager private constructor() {

    /**
     * Opens (and creates when missing) the SQLite database of that name. Tables are created when
     * their repository is first asked for.
     */
    fun buildDatabaseManager(context: Context, name: String): BaseDatabaseManager = BaseDatabaseManager(context, name)

    companion object {
        private val instance = DatabaseCollectionManager()

        @JvmStatic
        fun getInstance(): DatabaseCollectionManager = instance
    }
}
