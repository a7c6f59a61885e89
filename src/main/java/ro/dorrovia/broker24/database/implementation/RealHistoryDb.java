/*
 * Writes audit rows to the history table and reads them back through the shared helper. The
 * details field of History is neither stored nor restored.
 */
package ro.dorrovia.broker24.database.implementation;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ro.dorrovia.broker24.database.DbHelper;
import ro.dorrovia.broker24.database.HistoryDb;
import ro.dorrovia.broker24.model.History;

import static ro.dorrovia.broker24.database.implementation.DatabaseHelper.HISTORY_TABLE;

public class RealHistoryDb implements HistoryDb {
    private final DbHelper dbHelper;

    public RealHistoryDb(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * The history's own id is ignored; the row gets a new one.
     */
    @Override
    public void saveHistory(History history) {
        ContentValues values = new ContentValues();
        values.put("name", history.getName());
        values.put("instance", history.getInstance());
        // date is stored as the text it arrives in, so its format is whatever the caller wrote.
        values.put("date", history.getDate());
        values.put("city", history.getCity());
        dbHelper.getWritableDatabase().insert(HISTORY_TABLE, null, values);
    }

    @Override
    public List<History> getHistory() {
        List<History> history = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(HISTORY_TABLE,
                new String[]{"id", "name", "instance", "date", "city"}, null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                history.add(new History(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), null));
            }
        } finally {
            cursor.close();
        }
        return history;
    }

    @Override
    public void clear() {
        // A null where clause deletes every row.
        dbHelper.getWritableDatabase().delete(HISTORY_TABLE, null, null);
    }
}
