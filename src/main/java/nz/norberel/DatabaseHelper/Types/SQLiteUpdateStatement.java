package nz.norberel.DatabaseHelper.Types;

import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteUpdateResultListener;

/**
 * Updates the rows of its table that match its where clause with its content values; getInt is the number of rows updated.
 */
public class SQLiteUpdateStatement extends SQLiteStatement {
    private int mRows;
    private OnSQLiteUpdateResultListener mListener;

    public int getInt() {
        return mRows;
    }

    public void setResult(int rows) {
        mRows = rows;
        if (mListener != null) {
            mListener.onUpdateResult(this, rows);
        }
    }

    public void setOnResultListener(OnSQLiteUpdateResultListener listener) {
        mListener = listener;
    }
}
