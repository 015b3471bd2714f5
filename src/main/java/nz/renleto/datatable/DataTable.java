/*
 * Holds an in-memory copy of query results as a column set plus a row list, and exposes a
 * cursor-like read interface over it. fromCursor copies every row of an open cursor. newRow builds
 * rows bound to this table, which callers must add to Rows themselves. The getters share
 * mCurrentIndex, which moveToFirst and moveToNext move, so they read whichever row it points at.
 * toString renders all rows as a JSON array of objects keyed by column name.
 */
package nz.renleto.datatable;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTable {
    public final DataColumnSet Columns = new DataColumnSet();
    public final DataRowSet Rows = new DataRowSet();

    /**
     * Starts at 0, so the getters read the first row even without moveToFirst. Changing Rows does
     * not reset it.
     */
    private int mCurrentIndex = 0;

    /** Static constructor for DataTable taking values basically straight from cursor */
    public static DataTable fromCursor(Cursor cursor) {
        DataTable dataTable = new DataTable();

        // A closed cursor yields an empty table with no columns.
        if (!cursor.isClosed()) {
            dataTable.Columns.addAll(cursor.getColumnNames());
            // The cursor is moved from wherever it was and is left past its last row, not closed.
            // A cursor with 3 rows gives 3 DataRows.
            if (cursor.moveToFirst()) {
                do {
                    DataRow dr = dataTable.newRow();
                    dr.fromCursor(cursor);
                    // newRow does not register the row, so it is added here explicitly.
                    dataTable.Rows.add(dr);
                } while (cursor.moveToNext());
            }
        }
        return dataTable;
    }

    public DataRow newRow(){
        return new DataRow(this);
    }

    @Override
    public String toString() {
        JSONArray ja = new JSONArray();
        for (DataRow dr: Rows) {
            JSONObject jo = new JSONObject();
            for (DataColumn dc: Columns) {
                try {
                    // Values are written as strings; for a null value, JSONObject.put removes the
                    // key, so that column is absent from the object.
                    jo.put(dc.ColumnName, dr.getString(dc.ColumnName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ja.put(jo);
        }
        return ja.toString();
    }

    //region Spreading methods to client
    public final boolean moveToFirst() {
        // On an empty table this returns false and leaves the index unchanged.
        if (getCount() > 0) {
            mCurrentIndex = 0;
            return true;
        }
        return false;
    }

    public final boolean moveToNext() {
        // The index never moves past the last row; with 3 rows and the index at 2, this returns
        // false.
        if (getCount() > mCurrentIndex + 1) {
            mCurrentIndex++;
            return true;
        }
        return false;
    }

    public final int getColumnIndex(String columnName) {
        return Columns.getColumnIndex(columnName);
    }

    public String [] getColumnNames() {
        return Columns.getColumnNames();
    }

    public int getCount() {
        return Rows.getCount();
    }

    /**
     * The column index is resolved through Columns.getColumnName, so it follows the order the
     * columns were added.
     */
    public String getString(int columnIndex) {
        // Guards against rows removed after the index was positioned.
        if (getCount() <= mCurrentIndex) {
            return null;
        }

        DataRow dr = Rows.get(mCurrentIndex);
        if (dr == null) {
            return null;
        }

        return dr.getString(columnIndex);
    }

    public int getInt(int columnIndex) {
        if (getCount() <= mCurrentIndex) {
            // -1 doubles as the missing-value marker, so a stored -1 cannot be told apart from no
            // value.
            return -1;
        }

        DataRow dr = Rows.get(mCurrentIndex);
        if (dr == null) {
            return -1;
        }
        Object value = dr.get(columnIndex);
        if (value == null) {
            return -1;
        }

        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        } else if (value instanceof Long) {
            // intValue keeps only the low 32 bits; 4294967297L becomes 1.
            return ((Long)value).intValue();
        }
        String stringValue = value.toString();
        try {
            // Since fromCursor stores strings, this is the usual path: "12" gives 12, while "1.5"
            // or "abc" fall through to -1.
            return Integer.parseInt(stringValue);
        } catch (Exception e) {
            // Swallow and let fall through
        }
        return -1;
    }

    public long getLong(int columnIndex) {
        if (getCount() <= mCurrentIndex) {
            return -1l;
        }

        DataRow dr = Rows.get(mCurrentIndex);
        if (dr == null) {
            return -1l;
        }
        Object value = dr.get(columnIndex);
        if (value == null) {
            return -1l;
        }

        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof Long) {
            return ((Long)value).longValue();
        }
        String stringValue = value.toString();
        try {
            // As in getInt; a stored -1 and a failed parse both give -1.
            return Long.parseLong(stringValue);
        } catch (Exception e) {
            // Swallow and let fall through
        }
        return -1l;
    }

    public boolean isNull(int columnIndex) {
        if (getCount() <= mCurrentIndex) {
            // Also reports null when there is no current row.
            return true;
        }

        DataRow dr = Rows.get(mCurrentIndex);
        if (dr == null) {
            return true;
        }
        Object o = dr.get(columnIndex);
        if (o == null) {
            return true;
        }
        return false;
    }

    //endregion

}
