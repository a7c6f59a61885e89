/*
 * Creates the broker and history tables the first time the database file is opened. The table
 * names are package-visible so that both stores in this package build their queries against the
 * same names.
 */
package ro.dorrovia.broker24.database.implementation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ro.dorrovia.broker24.database.DbHelper;

/**
 * The SQLite file "24broker.db" with the broker and history tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DbHelper {
    private static final String DATABASE_NAME = "24broker.db";
    private static final int DATABASE_VERSION = 1;

    static final String BROKER_TABLE = "broker";
    static final String HISTORY_TABLE = "history";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted id from being handed out again, so a stale id finds
        // nothing rather than another broker. time_stamp holds epoch seconds.
        db.execSQL("CREATE TABLE " + BROKER_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "tel_nr TEXT, email TEXT, agent_id TEXT, code TEXT, time_stamp INTEGER)");
        db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "instance TEXT, date TEXT, city TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
