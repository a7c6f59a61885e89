/*
 * Maps Broker objects to rows of the broker table through the shared helper. Every list and lookup
 * goes through query, which reads the six Broker columns in id order. The activation time is
 * written by saveInstance and read only by getTimeStampById.
 */
package ro.dorrovia.broker24.database.implementation;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ro.dorrovia.broker24.database.BrokerDb;
import ro.dorrovia.broker24.database.DbHelper;
import ro.dorrovia.broker24.model.Broker;

import static ro.dorrovia.broker24.database.implementation.DatabaseHelper.BROKER_TABLE;

public class RealBrokerDb implements BrokerDb {
    /**
     * The order must match the positions passed to the Broker constructor in query. time_stamp is
     * left out because Broker has no field for it.
     */
    private static final String[] COLUMNS = {"id", "name", "tel_nr", "email", "agent_id", "code"};

    private final DbHelper dbHelper;

    public RealBrokerDb(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public List<Broker> getInstances() {
        return query(null, null);
    }

    @Override
    public Broker getInstanceById(int id) {
        List<Broker> brokers = query("id = ?", String.valueOf(id));
        // id is the primary key, so at most one row matches.
        return brokers.isEmpty() ? null : brokers.get(0);
    }

    @Override
    public Broker getBrokerByname(String name) {
        // Exact match on the stored name; if several rows share it, the lowest id wins because
        // query sorts by id.
        List<Broker> brokers = query("name = ?", name);
        return brokers.isEmpty() ? null : brokers.get(0);
    }

    @Override
    public List<String> getInstanceNames() {
        List<String> names = new ArrayList<>();
        for (Broker broker : getInstances()) {
            names.add(broker.getName());
        }
        return names;
    }

    @Override
    public int saveInstance(Broker broker, long seconds) {
        ContentValues values = new ContentValues();
        values.put("name", broker.getName());
        values.put("tel_nr", broker.getTelNr());
        values.put("email", broker.geteMail());
        values.put("agent_id", broker.getAgentId());
        values.put("code", broker.getCode());
        values.put("time_stamp", seconds);
        // The broker's own id is ignored. The result is the new row id, or -1 when SQLite rejects
        // the insert.
        return (int) dbHelper.getWritableDatabase().insert(BROKER_TABLE, null, values);
    }

    @Override
    public long getTimeStampById(int id) {
        Cursor cursor = dbHelper.getReadableDatabase().query(BROKER_TABLE, new String[]{"time_stamp"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void delete(int id) {
        // Deleting an id that is not stored changes nothing.
        dbHelper.getWritableDatabase().delete(BROKER_TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<Broker> query(String selection, String argument) {
        List<Broker> brokers = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(BROKER_TABLE, COLUMNS, selection,
                argument == null ? null : new String[]{argument}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                brokers.add(new Broker(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return brokers;
    }
}
