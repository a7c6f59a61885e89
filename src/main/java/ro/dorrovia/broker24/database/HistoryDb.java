/*
 * Appends, lists and wipes audit rows; there is no way to remove a single row.
 */
package ro.dorrovia.broker24.database;

import java.util.List;

import ro.dorrovia.broker24.model.History;

/**
 * The audit of generated codes.
 */
public interface HistoryDb {
    void saveHistory(History history);

    /**
     * Newest first.
     */
    List<History> getHistory();

    void clear();
}
