package nz.norberel.DatabaseHelper.Interfaces;

import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;

/**
 * Receives the number of rows the delete removed.
 */
public interface OnSQLiteDeleteResultListener {
    void onDeleteResult(SQLiteDeleteStatement statement, int rows);
}
