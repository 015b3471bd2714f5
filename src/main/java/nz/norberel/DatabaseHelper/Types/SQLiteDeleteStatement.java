package nz.norberel.DatabaseHelper.Types;

import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteDeleteResultListener;

/**
 * Deletes the rows of its table that match its where clause; getInt is the number of rows deleted.
 */
public class SQLiteDeleteStatement extends SQLiteStatement {
    private int mRows;
    private OnSQLiteDeleteResultListener mListener;

    public SQLiteDeleteStatement() {
    }

    public SQLiteDeleteStatement(String table, String where) {
        setTable(table);
        setWhereClause(where);
    }

    public int getInt() {
        return mRows;
    }

    public void setResult(int rows) {
        mRows = rows;
        if (mListener != null) {
            mListener.onDeleteResult(this, rows);
        }
    }

    public void setOnResultListener(OnSQLiteDeleteResultListener listener) {
        mListener = listener;
    }
}
