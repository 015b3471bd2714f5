/*
 * Empty entity type that keeps no state; both constructors do nothing, and the second discards its
 * table argument.
 */
package nz.renleto.DatabaseHelper.Generic.Types;

public class DBEntity {
    public DBEntity(){}
    public DBEntity(String table) {
    }
}
