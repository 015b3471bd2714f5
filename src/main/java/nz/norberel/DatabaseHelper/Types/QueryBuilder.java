package nz.norberel.DatabaseHelper.Types;

/**
 * Builds a plain SELECT: new QueryBuilder().select("_id").from("tblTrack").where("Active", "=1")
 * gives "SELECT _id FROM tblTrack WHERE Active=1".
 */
public class QueryBuilder {
    private String mColumns = "*";
    private String mTable;
    private String mWhere;

    public QueryBuilder select(String... columns) {
        mColumns = String.join(", ", columns);
        return this;
    }

    public QueryBuilder from(String table) {
        mTable = table;
        return this;
    }

    /**
     * The column is followed directly by the condition, for example "=1" or " IS NULL".
     */
    public QueryBuilder where(String column, String condition) {
        mWhere = column + condition;
        return this;
    }

    @Override
    public String toString() {
        return "SELECT " + mColumns + " FROM " + mTable + (mWhere == null ? "" : " WHERE " + mWhere);
    }
}
