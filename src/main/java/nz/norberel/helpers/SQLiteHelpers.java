/*
 * Keeps, in order, only the characters of value that CharHelpers.isInteger accepts; a null value
 * throws.
 */
package nz.norberel.helpers;

public class SQLiteHelpers {
    public static String getSQLiteIntSafe(String value)
    {
        StringBuilder sql = new StringBuilder();
        for (char c : value.toCharArray()){
            if(CharHelpers.isInteger(c)){ // only allow integers
                sql.append(c);
            }
        }
        return sql.toString();
    }
}
