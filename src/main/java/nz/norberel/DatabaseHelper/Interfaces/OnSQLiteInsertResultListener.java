package nz.norberel.DatabaseHelper.Interfaces;

import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;

/**
 * Receives the id of the inserted row, or -1 when the insert failed.
 */
public interface OnSQLiteInsertResultListener {
    void onInsertResult(SQLiteInsertStatement statement, long insertedId);
}
