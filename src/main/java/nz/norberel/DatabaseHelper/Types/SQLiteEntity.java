package nz.norberel.DatabaseHelper.Types;

/**
 * Base of the classes whose table a SQLiteForeignKey field may reference.
 */
public class SQLiteEntity {
}
