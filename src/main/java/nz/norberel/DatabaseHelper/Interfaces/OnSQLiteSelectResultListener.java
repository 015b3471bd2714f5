package nz.norberel.DatabaseHelper.Interfaces;

import android.database.Cursor;

import nz.norberel.DatabaseHelper.Types.SQLiteSelectStatement;
import nz.renleto.datatable.DataTable;

/**
 * Receives a select result in the form its statement asked for; a cursor is closed once the listener returns.
 */
public interface OnSQLiteSelectResultListener {
    void onStringResult(SQLiteSelectStatement statement, String value);

    void onStringArrayResult(SQLiteSelectStatement statement, String[] value);

    boolean onDataTableResult(SQLiteSelectStatement statement, DataTable value);

    boolean onCursorResult(SQLiteSelectStatement statement, Cursor value);
}
