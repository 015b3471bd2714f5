package nz.norberel.DatabaseHelper.Types;

import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteInsertResultListener;

/**
 * Inserts its content values into its table; getInsertedId is -1 until it ran and on failure.
 */
public class SQLiteInsertStatement extends SQLiteStatement {
    private long mInsertedId = -1;
    private OnSQLiteInsertResultListener mListener;

    public long getInsertedId() {
        return mInsertedId;
    }

    public void setResult(long insertedId) {
        mInsertedId = insertedId;
        if (mListener != null) {
            mListener.onInsertResult(this, insertedId);
        }
    }

    public void setOnResultListener(OnSQLiteInsertResultListener listener) {
        mListener = listener;
    }
}
