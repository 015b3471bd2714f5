package nz.norberel.DatabaseHelper.Types;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteSelectResultListener;
import nz.renleto.datatable.DataTable;

/**
 * Runs its query, with its arguments bound, and hands the result on in the form its select type
 * names: the first value, the first column, a DataTable, or the open cursor.
 */
public class SQLiteSelectStatement extends SQLiteStatement {
    public enum SQLiteSelectType {
        String, StringArray, DataTable, Cursor
    }

    private String mQuery;
    private SQLiteSelectType mSelectType = SQLiteSelectType.Cursor;
    private String[] mStringArrayResult;
    private OnSQLiteSelectResultListener mListener;

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public SQLiteSelectType getSQLiteSelectType() {
        return mSelectType;
    }

    public void setSQLiteSelectType(SQLiteSelectType type) {
        mSelectType = type;
    }

    public void setOnResultListener(OnSQLiteSelectResultListener listener) {
        mListener = listener;
    }

    /**
     * The first column of every row, NULLs left out, once a StringArray select ran; null before.
     */
    public String[] stringArrayResult() {
        return mStringArrayResult;
    }

    /**
     * Reads the cursor in the select type's form and tells the listener; the caller closes it.
     */
    public void setResult(Cursor cursor) {
        switch (mSelectType) {
            case String:
                String value = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
                if (mListener != null) {
                    mListener.onStringResult(this, value);
                }
                break;
            case StringArray:
                mStringArrayResult = readColumn(cursor);
                if (mListener != null) {
                    mListener.onStringArrayResult(this, mStringArrayResult);
                }
                break;
            case DataTable:
                if (mListener != null) {
                    mListener.onDataTableResult(this, DataTable.fromCursor(cursor));
                }
                break;
            case Cursor:
                if (mListener != null) {
                    mListener.onCursorResult(this, cursor);
                }
                break;
        }
    }

    /**
     * The first column of every row of the cursor, NULLs left out.
     */
    public static String[] readColumn(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            if (!cursor.isNull(0)) {
                values.add(cursor.getString(0));
            }
        }
        return values.toArray(new String[0]);
    }
}
