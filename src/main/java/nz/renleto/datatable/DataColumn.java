/*
 * Holds one column's fixed name; only same-package code or subclasses can construct one.
 */
package nz.renleto.datatable;

public class DataColumn {
    public final String ColumnName;
    protected DataColumn(String columnName) {
        ColumnName = columnName;
    }


}
