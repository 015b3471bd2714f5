package nz.norberel.DatabaseHelper.Types;

/**
 * Column types; DEFAULT is declared as TEXT.
 */
public enum SQLiteType {
    TEXT, INTEGER, REAL, BLOB, NUMERIC, DEFAULT;

    public SQLiteType getBaseSQLiteType() {
        return this;
    }
}
