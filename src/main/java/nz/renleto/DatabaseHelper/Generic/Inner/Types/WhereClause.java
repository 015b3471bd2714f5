/*
 * Holds a selection string and its argument array together. Both are set once in the constructor
 * and returned as-is, so changes a caller makes to the array show through getArguments.
 */
package nz.renleto.DatabaseHelper.Generic.Inner.Types;

public class WhereClause {
    private String mWhere;
    private String[] mArguments;

    public WhereClause(String where, String[] arguments) {
        mWhere = where;
        mArguments = arguments;
    }

    public String getWhere() {
        return mWhere;
    }

    public String[] getArguments() {
        return mArguments;
    }
}
