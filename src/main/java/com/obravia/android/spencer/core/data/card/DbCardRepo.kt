/*
 * Loads DbCard rows from a cursor as the concrete card class named by their "type" column. The
 * type string is looked up in ModuleManager.supportedCardTypes, whose pair's second element is the
 * class to build; an unknown type logs an error and yields a plain DbCard, and a null type uses
 * the base repository's default loading. ModuleManager comes lazily from the Koin root scope on
 * first use.
 */
package com.obravia.android.spencer.core.data.card

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.module.ModuleManager

import com.obravia.android.spencer.core.data.card.view.DbCard

import org.koin.core.KoinComponent

class DbCardRepo(databaseManager: BaseDatabaseManager) : BaseRepository<DbCard<*>>(databaseManager, DbCard::class.java), KoinComponent {

    private val rootScope = getKoin().rootScope
    private val mModuleManager: ModuleManager by lazy { rootScope.get<ModuleManager>() }


    override fun getObjectFromCursor(c: Cursor): DbCard<*>? {
        val rawTypeFromCursor = getRawTypeFromCursor(c)
        return if (rawTypeFromCursor != null) {
            val type = getClassType(rawTypeFromCursor)
            val objectFromCursor: DbCard<*>? = getObjectFromCursor(c, type)
            // onLoadedFromDb runs only on this typed path, never on the super fallback below.
            objectFromCursor?.onLoadedFromDb()
            objectFromCursor
        }
        else{
            ServiceProvider.get(LoggingService::class.java).log(this,"Dbcard repo falling back to default getObject from cursor")
            super.getObjectFromCursor(c)
        }
    }

    private fun getClassType(cardType: String): Class<out DbCard<*>> {
        return if (mModuleManager.supportedCardTypes.containsKey(cardType)) {
            // The !! cannot fail here because containsKey was checked just above on the same map.
            mModuleManager.supportedCardTypes.get(cardType)!!.second
        } else {
            ServiceProvider.get(LoggingService::class.java).log("ERROR !!!! Couldn't load db card with type $cardType. A card got added with an unknown id. Fall stay a db card. FIX IT NOW !")
            DbCard::class.java
        }
    }

    companion object {
        /**
         * Returns whatever the cursor holds in the type column; a null result sends
         * getObjectFromCursor to the base fallback.
         */
        fun getRawTypeFromCursor(cursor: Cursor): String? {
            return cursor.getString(cursor.getColumnIndex("type"))
        }
    }
}
