/*
 * Keeps a table's rows in an insertion-ordered list. It offers positional access, iteration and
 * per-column extraction of values across all rows. Rows are not checked against any table when
 * added.
 */
package nz.renleto.datatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataRowSet implements Iterable<DataRow>{
    private List<DataRow> mRows = new ArrayList<>();

    public DataRow[] getRows() {
        // Returns a new array, so adding or removing rows later does not change it.
        return mRows.toArray(new DataRow[0]);
    }

    public void add(DataRow row) {
        mRows.add(row);
    }

    public void addAll(DataRow ...rows) {
        for(DataRow r: rows){
            mRows.add(r);
        }
    }

    public void addAll(Collection<? extends DataRow> rows){
        mRows.addAll(rows);
    }

    public void remove(int i){
        // Later rows shift down one place; an out-of-range index throws.
        mRows.remove(i);
    }

    @Override
    public Iterator<DataRow> iterator() {
        return mRows.iterator();
    }

    public Object[] getColumn(DataColumn column) {
        if (column == null) {
            return new Object[] {};
        }
        return getColumn(column.ColumnName);
    }

    public Object[] getColumn(String columnName) {
        List<Object> values = new ArrayList<>();
        if (mRows.size() > 0) {
            // Only the first row's table is checked, so this assumes every row shares it. An empty
            // set returns an empty array, and an unknown column also gives an empty array rather
            // than nulls.
            if (!mRows.get(0).Table.Columns.contains(columnName)) {
                return new Object[] {};
            }
            for (DataRow r: mRows) {
                values.add(r.get(columnName));
            }
        }
        return values.toArray(new Object[0]);
    }

    public String[] getColumnAsStrings(DataColumn column) {
        if (column == null) {
            return new String[] {};
        }
        return getColumnAsStrings(column.ColumnName);
    }

    public String[] getColumnAsStrings(String columnName) {
        List<String> values = new ArrayList<>();
        if (mRows.size() > 0) {
            // Same rule as getColumn, with each value converted through DataRow.getString.
            if (!mRows.get(0).Table.Columns.contains(columnName)) {
                return new String[] {};
            }
            for (DataRow r: mRows) {
                values.add(r.getString(columnName));
            }
        }
        return values.toArray(new String[0]);
    }

    public int getCount() {
        return mRows.size();
    }

    public DataRow get(int index) {
        // An index at or past the count returns null, but a negative index reaches the list and
        // throws.
        if (getCount() <= index) {
            return null;
        }
        return mRows.get(index);
    }
}
