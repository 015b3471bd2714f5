package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

/**
 * Base class for quick DB hits
 *
 * Holds a context and DbHelper
 */
public class QuickObject {
    private Context mContext;
    private DbHelper mDbHelper;

    public Context getContext() {
        return mContext;
    }

    public DbHelper getDbHelper() {
        return mDbHelper;
    }

    public QuickObject(Context context, DbHelper dbHelper) {
        mContext = context;
        mDbHelper = dbHelper;
    }

    /**
     * Returns -1 for a null table or column, no value, or text that does not parse as an int, so a
     * stored -1 cannot be told apart from a miss.
     */
    public int getInt(String table, String column, String where, String... whereArgs) {
        String value = get(table, column, where, whereArgs);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception p) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Same -1 rules as getInt, using long parsing.
     */
    public long getLong(String table, String column, String where, String... whereArgs) {
        String value = get(table, column, where, whereArgs);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception p) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Table, column and where are joined into the SQL text as they stand; only whereArgs are bound
     * as parameters. A null or blank where drops the WHERE clause and queries the whole table.
     */
    public String get(String table, String column, String where, String... whereArgs) {
        if (table != null && column != null) {
            return mDbHelper.getScalar("SELECT " + column + " FROM " + table + (where != null && where.trim().length() > 0 ? " WHERE " + where : ""), whereArgs);
        } else {
            return null;
        }
    }

    /**
     * Same SQL building as get, but a null table or column gives an empty array rather than null.
     */
    public String[] getColumn(String table, String column, String where, String... whereArgs) {
        if (table != null && column != null) {
            return mDbHelper.getColumn("SELECT " + column + " FROM " + table + (where != null && where.trim().length() > 0 ? " WHERE " + where : ""), whereArgs);
        } else {
            return new String[0];
        }
    }

    /**
     * Inserts a row using DbHelper.Execute()
     *
     * @param table table to insert to
     * @param values column name and values
     * @return returns inserted id
     */
    public long insert(String table, ContentValues values) {
        SQLiteInsertStatement statement = new SQLiteInsertStatement();
        statement.setTable(table);
        statement.setContentValues(values);
        return mDbHelper.Execute(false, statement).getInsertedId();
    }

    /**
     * Updates rows using DbHelper.Execute()
     *
     * @param table table to update
     * @param values column name and values to update
     * @param where where condition, SQL , WHERE clause not required
     * @param whereArgs arguments for the SQL
     * @return returns number of affected rows
     */
    public int update(String table, ContentValues values, String where, String... whereArgs) {
        SQLiteUpdateStatement statement = new SQLiteUpdateStatement();
        statement.setTable(table);
        statement.setContentValues(values);
        statement.setWhereClause(where);
        statement.setArguments(whereArgs);
        return mDbHelper.Execute(false, statement).getInt();
    }

    /**
     * Deletes rows in a table
     *
     * @param table table
     * @param where where SQL, WHERE clause not requred
     * @param whereArgs args
     */
    public void delete(String table, String where, String... whereArgs) {
        SQLiteDeleteStatement statement = new SQLiteDeleteStatement();
        statement.setTable(table);
        statement.setWhereClause(where);
        statement.setArguments(whereArgs);
        mDbHelper.Execute(false, statement);
    }
}
