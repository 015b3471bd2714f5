package nz.norberel.DatabaseHelper.Types;

/**
 * Where a schema's database file lives. Directory: in the schema's Directory. A schema with no
 * location uses its context's database folder.
 */
public enum DatabaseLocation {
    Directory
}
