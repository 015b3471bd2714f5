/*
 * Stores one row's values for a DataTable, keyed by lowercased column name. Every read and write
 * is checked against the table's column set. Values come in through set or fromCursor and go out
 * as objects, strings or ContentValues, always in the column set's order.
 */
package nz.renleto.datatable;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataRow {
    /**
     * Holds only the columns that have been set; an unset column reads as null, the same as a
     * stored null.
     */
    private Map<String, Object> mValues = new HashMap<>();
    public final DataTable Table;

    protected DataRow(DataTable dataTable){
        Table = dataTable;
    }

    public void clear(){
        mValues.clear();
    }

    public void set(DataColumn column, Object value){
        set(column.ColumnName, value);
    }

    public void set(String column, Object value){
        // Unknown columns are dropped silently. Column names match in any case, as in Columns.
        if (!Table.Columns.contains(column)) {
            return;
        }
        mValues.put(column.toLowerCase(Locale.ENGLISH), value);
    }

    public Object[] getValues(){
        List<Object> result = new ArrayList<>();
        for(String column: Table.Columns.getColumnNames()){
            // Columns never set give null entries, so the array length always equals the column
            // count.
            result.add(get(column));
        }
        return result.toArray();
    }

    public  String[] getValuesAsStrings(){
        List<String> result = new ArrayList<>();
        for(String column: Table.Columns.getColumnNames()){
            result.add(getString(column));
        }
        return result.toArray(new String[0]);
    }

    public Object get(int columnIndex){
        // The index is turned into a name through the column set, so an out-of-range index throws
        // rather than returning null.
        return get(Table.Columns.getColumnName(columnIndex));
    }

    public Object get(DataColumn column){
        return get(column.ColumnName);
    }

    public Object get(String column){
        // An unknown column returns null, the same result as a known column with no value.
        if (!Table.Columns.contains(column)) {
            return null;
        }
        return mValues.get(column.toLowerCase(Locale.ENGLISH));
    }

    public String getString(int columnIndex){
        return getString(Table.Columns.getColumnName(columnIndex));
    }

    public String getString(String column){
        Object value = get(column);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String)value;
        }
        // Non-string values use toString; for example, an Integer 5 comes back as "5".
        return value.toString();
    }

    public void fromCursor(Cursor cursor){
        // Clearing first stops values from an earlier row from surviving when this row is
        // refilled.
        clear();
        for(int i = 0; i < cursor.getColumnCount(); i++){
            set(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public ContentValues getContentValues(){
        ContentValues contentValues = new ContentValues();
        for(String column: Table.Columns.getColumnNames()){
            // Every table column is put, unset ones as null, and all values go in as strings.
            contentValues.put(column, getString(column));
        }
        return contentValues;
    }
}
