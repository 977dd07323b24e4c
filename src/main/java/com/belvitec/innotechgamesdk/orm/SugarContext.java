package com.belvitec.innotechgamesdk.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the SDK's SQLite database, where each SugarRecord class keeps its table.
 */
public class SugarContext {
    private static final String DATABASE_NAME = "innotech_sdk.db";
    private static SQLiteDatabase database;
    static final Set<String> createdTables = new HashSet<>();

    /**
     * Opens the database of this context's app; calling it again reopens it.
     */
    public static synchronized void init(Context context) {
        if (database != null) {
            database.close();
        }
        createdTables.clear();
        database = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    static SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("SugarContext.init has not been called");
        }
        return database;
    }
}
