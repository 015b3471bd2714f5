/*
 * Declares an empty database type annotated with the database name "Database", holding one
 * non-static entity class whose constructor only calls its parent's.
 */
package nz.renleto.DatabaseHelper.Generic.Inner;

import nz.renleto.DatabaseHelper.Generic.Inner.Types.Database;
import nz.norberel.DatabaseHelper.Annotations.SQLiteDatabase;

@SQLiteDatabase(DatabaseName = "Database")
public class TestDatabase extends Database {
    public class TestEntity extends Database.Entity {
        public TestEntity() {
            super();
        }
    }

}
