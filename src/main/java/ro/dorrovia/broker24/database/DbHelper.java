/*
 * Hands out SQLite connections so the stores never open the database file themselves.
 */
package ro.dorrovia.broker24.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database. One instance is shared by BrokerDb and HistoryDb.
 */
public interface DbHelper {
    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
