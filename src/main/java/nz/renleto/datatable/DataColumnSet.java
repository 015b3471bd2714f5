/*
 * Keeps a table's column definitions in one insertion-ordered map. Every lookup, name list and
 * index conversion reads that same map, so a column's index and name always agree.
 */
package nz.renleto.datatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Columns are keyed by lowercased name, so lookups ignore case. Iteration follows the order the
 * columns were added, so a column's index is its position in the query.
 */
public class DataColumnSet implements Iterable<DataColumn> {
    private Map<String, DataColumn> mColumns = new LinkedHashMap<>();

    public DataColumn[] getColumns() {
        return mColumns.values().toArray(new DataColumn[0]);
    }

    public void add(String columnName) {
        // A duplicate in any case is ignored and the first spelling is kept: adding "Name" after
        // "name" leaves ColumnName as "name". A null name throws here.
        if (mColumns.containsKey(columnName.toLowerCase(Locale.ENGLISH))) {
            return;
        }
        mColumns.put(columnName.toLowerCase(Locale.ENGLISH), new DataColumn(columnName));
    }

    public void addAll(String... columnNames) {
        for (String s: columnNames) {
            add(s);
        }
    }

    public String [] getColumnNames() {
        List<String> result = new ArrayList<>();
        for(DataColumn dc: this){
            result.add(dc.ColumnName);
        }
        return result.toArray(new String[0]);
    }

    public boolean contains(String column){
        return mColumns.keySet().contains(column.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public Iterator<DataColumn> iterator() {
        return mColumns.values().iterator();
    }

    public int getColumnIndex(String column) {
        // Returns -1 for an unknown name, from List.indexOf. With columns "Id" and "Name", asking
        // for "NAME" gives 1.
        return Arrays.asList(mColumns.keySet().toArray(new String[]{}))
                .indexOf(column.toLowerCase(Locale.ENGLISH));
    }

    public String getColumnName(int index){
        // An index outside 0 to count minus 1 throws IndexOutOfBoundsException.
        return Arrays.asList(getColumnNames()).get(index);
    }
}
