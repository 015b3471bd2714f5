package nz.norberel.DatabaseHelper.Interfaces;

import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

/**
 * Receives the number of rows the update changed.
 */
public interface OnSQLiteUpdateResultListener {
    void onUpdateResult(SQLiteUpdateStatement statement, int rows);
}
