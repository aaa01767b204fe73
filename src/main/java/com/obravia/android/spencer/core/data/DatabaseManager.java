/*
 * Holds one ORM database manager named "Winston", built through the shared collection manager,
 * with an ISO 8601 date serializer registered on it.
 */
package com.obravia.android.spencer.core.data;

import android.content.Context;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.DatabaseCollectionManager;
import co.selrania.android.orm.type.ISO8601Date;

public class DatabaseManager {

    private BaseDatabaseManager sDefaultDB;

    public DatabaseManager(Context appContext) {
        makeDb(appContext);
    }

    public BaseDatabaseManager getDefaultDB() {
        return sDefaultDB;
    }

    /**
     * Builds and configures the manager only while the field is null; later calls return the
     * cached one, so each instance registers the serializer only once.
     */
    public BaseDatabaseManager makeDb(Context appContext) {
        if (sDefaultDB == null) {
            sDefaultDB = DatabaseCollectionManager.getInstance().buildDatabaseManager(appContext, "Winston");
            sDefaultDB.addSerializableFieldType(new ISO8601Date.Serializer());
        }
        return sDefaultDB;
    }

}
