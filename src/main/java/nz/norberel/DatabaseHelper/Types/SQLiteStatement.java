package nz.norberel.DatabaseHelper.Types;

import android.content.ContentValues;

/**
 * What a statement runs on: table, values, where clause (with or without a leading "WHERE") and
 * the arguments bound to its ? placeholders.
 */
public abstract class SQLiteStatement {
    private String mTable;
    private ContentValues mContentValues;
    private String mWhereClause;
    private String[] mArguments;

    public String getTable() {
        return mTable;
    }

    public void setTable(String table) {
        mTable = table;
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    public void setContentValues(ContentValues values) {
        mContentValues = values;
    }

    /**
     * The where clause without a leading "WHERE", or null when there is none.
     */
    public String getWhereClause() {
        if (mWhereClause == null || mWhereClause.trim().length() == 0) {
            return null;
        }
        String where = mWhereClause.trim();
        if (where.regionMatches(true, 0, "WHERE ", 0, 6)) {
            where = where.substring(6);
        }
        return where;
    }

    public void setWhereClause(String where) {
        mWhereClause = where;
    }

    public String[] getArguments() {
        return mArguments;
    }

    public void setArguments(String... arguments) {
        mArguments = arguments;
    }
}
