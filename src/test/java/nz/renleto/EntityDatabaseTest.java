/*
 * Tests an annotation-driven entity layer. Entity classes declared inside a Database subclass
 * describe a table and its columns with annotations, and Insert, Update and Delete build SQL from
 * the fields' values. A helper opened on a schema with the database's name reads back what the
 * entities wrote. The declarations exercise named and generated key columns, defaults, private
 * fields, references to entities outside the database class, auto-increment, and a key over two
 * columns. Entities are inner classes, created through their database instance.
 */
package nz.renleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import nz.norberel.DatabaseHelper.Annotations.SQLiteAutoIncrement;
import nz.norberel.DatabaseHelper.Annotations.SQLiteColumn;
import nz.norberel.DatabaseHelper.Annotations.SQLiteDatabase;
import nz.norberel.DatabaseHelper.Annotations.SQLiteForeignKey;
import nz.norberel.DatabaseHelper.Annotations.SQLiteID;
import nz.norberel.DatabaseHelper.Annotations.SQLiteIntegerPrimaryKey;
import nz.norberel.DatabaseHelper.Annotations.SQLiteTable;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.DatabaseSchema;
import nz.norberel.DatabaseHelper.Types.SQLiteEntity;
import nz.norberel.DatabaseHelper.Types.SQLiteType;
import nz.renleto.DatabaseHelper.Generic.Inner.Types.Database;

@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseTest {
    @SQLiteDatabase(DatabaseName = "Notes")
    public static class NotesDatabase extends Database {
        /**
         * Notes table with an auto-increment _id key and a page count that defaults to 1.
         */
        @SQLiteTable(TableName = "tblNote")
        public class Note extends Database.Entity {
            @SQLiteColumn(ColumnName = "_id", IntegerPrimaryKeyAutoIncrement = true)
            public Integer id;
            @SQLiteColumn(ColumnName = "Title", ColumnType = SQLiteType.TEXT)
            public String title;
            @SQLiteColumn(ColumnName = "Pages", ColumnType = SQLiteType.INTEGER, HasDefaultValue = true, DefaultValue = "1")
            public Integer pages;
        }
    }

    @SQLiteTable(TableName = "tblPerson")
    public static class Person extends SQLiteEntity {
        @SQLiteIntegerPrimaryKey(ColumnName = "PersonKey")
        public Integer key;
    }

    @SQLiteDatabase(DatabaseName = "Options")
    public static class OptionsDatabase extends Database {
        @SQLiteTable(TableName = "tblOwner")
        public class Owner extends Database.Entity {
            /**
             * An ID with no column name is stored in a column named after the table with _ID
             * added, as the queries below show.
             */
            @SQLiteID(AutoIncrement = true)
            public Long id;
            /**
             * This placeholder takes the field's own name as the column name, so the column is
             * queried as "name".
             */
            @SQLiteColumn(ColumnName = "#_fieldname", ColumnType = SQLiteType.TEXT)
            public String name;
            /**
             * Real column, so the default of 25 is read back as 25.0.
             */
            @SQLiteColumn(ColumnName = "Weight", ColumnType = SQLiteType.REAL, HasDefaultValue = true, DefaultValue = "25")
            public Double weight;
            @SQLiteColumn(ColumnName = "Rank", ColumnType = SQLiteType.INTEGER, HasDefaultValue = true, DefaultValue = "-1")
            public Integer rank;
            @SQLiteColumn(ColumnName = "Seen", ColumnType = SQLiteType.INTEGER)
            public Long seen;
            /**
             * A private field is still written, as the read-back of the note shows.
             */
            @SQLiteColumn(ColumnName = "Note", ColumnType = SQLiteType.TEXT)
            private String note;
        }

        @SQLiteTable(TableName = "tblPet")
        public class Pet extends Database.Entity {
            /**
             * An unnamed integer key is stored as _id.
             */
            @SQLiteIntegerPrimaryKey
            public Integer id;
            @SQLiteColumn(ColumnName = "Name")
            public String name;
            /**
             * The reference resolves to the target class's table and its named key column.
             */
            @SQLiteForeignKey(ColumnName = "OwnerID")
            public Person owner;
            /**
             * Breed has no table annotation, so the reference names its class instead.
             */
            @SQLiteForeignKey(ColumnName = "BreedID")
            public Breed breed;
        }

        @SQLiteTable(TableName = "tblVisit")
        public class Visit extends Database.Entity {
            /**
             * Used alone, this annotation makes a column named after the field with AUTOINCREMENT
             * in the table's SQL.
             */
            @SQLiteAutoIncrement
            public Integer visitID;
            @SQLiteColumn(ColumnName = "Place", ColumnType = SQLiteType.TEXT)
            public String place;
        }

        @SQLiteTable(TableName = "tblStop")
        public class Stop extends Database.Entity {
            /**
             * Setting both flags on a column also gives AUTOINCREMENT, which the count of 2 below
             * confirms for this table.
             */
            @SQLiteColumn(ColumnName = "_id", IntegerPrimaryKey = true, AutoIncrement = true)
            public Integer id;
        }
    }

    public static class Breed extends SQLiteEntity {
        /**
         * Named key used as the target column of the Breed reference.
         */
        @SQLiteIntegerPrimaryKey(ColumnName = "BreedKey")
        public Integer key;
    }

    @SQLiteDatabase(DatabaseName = "Pairs")
    public static class PairsDatabase extends Database {
        @SQLiteTable(TableName = "tblPair")
        public class Pair extends Database.Entity {
            /**
             * Two columns flagged as key; the rows are then found by both values.
             */
            @SQLiteColumn(ColumnName = "Reef", ColumnType = SQLiteType.TEXT, PrimaryKey = true)
            public String reef;
            @SQLiteColumn(ColumnName = "Bay", ColumnType = SQLiteType.TEXT, PrimaryKey = true)
            public String bay;
            @SQLiteColumn(ColumnName = "Label", ColumnType = SQLiteType.TEXT)
            public String label;
        }
    }

    @Test
    public void annotationOptionsGiveWorkingKeysDefaultsAndReferences() {
        OptionsDatabase database = new OptionsDatabase();
        DatabaseSchema schema = new DatabaseSchema();
        // The database name comes from its annotation; the helper is opened on it to read what the
        // entities write.
        schema.Name = database.getDatabaseName();
        DbHelper db = DbHelper.getInstance(schema);

        OptionsDatabase.Owner owner = database.new Owner();
        owner.name = "Aroha";
        owner.seen = 1722470400000L;
        owner.note = "vet";
        // Only the name, the seen time and the note are set, so weight and rank take their
        // defaults.
        long id = owner.Insert().getInsertedId();
        assertEquals("vet", db.getScalar("SELECT Note FROM tblOwner"));
        // The generated key column holds the inserted ID.
        assertEquals(String.valueOf(id), db.getScalar("SELECT tblOwner_ID FROM tblOwner WHERE name=?", "Aroha"));
        // Joining the columns shows the defaults and the stored long in one query.
        assertEquals("25.0|-1|1722470400000", db.getScalar("SELECT Weight || '|' || Rank || '|' || Seen FROM tblOwner"));
        // Update and Delete find the row by its key, so the inserted ID must be put back in the
        // field first. Each call reports one changed row.
        owner.id = id;
        owner.name = "Mere";
        assertEquals(1, owner.Update().getInt());
        assertEquals("Mere", db.getScalar("SELECT name FROM tblOwner WHERE tblOwner_ID=?", String.valueOf(id)));
        assertEquals(1, owner.Delete().getInt());

        OptionsDatabase.Pet pet = database.new Pet();
        pet.name = "Rex";
        long petId = pet.Insert().getInsertedId();
        assertEquals(String.valueOf(petId), db.getScalar("SELECT _id FROM tblPet"));
        pet.id = (int) petId;
        pet.name = "Tama";
        assertEquals(1, pet.Update().getInt());
        assertEquals("Tama", db.getScalar("SELECT Name FROM tblPet"));
        // The foreign key list shows the reference stored as tblPet.OwnerID pointing at
        // tblPerson's PersonKey column.
        assertEquals("tblPerson|OwnerID|PersonKey", db.getScalar("SELECT \"table\" || '|' || \"from\" || '|' || \"to\" FROM pragma_foreign_key_list('tblPet') WHERE \"from\"='OwnerID'"));
        assertEquals("Breed|BreedKey", db.getScalar("SELECT \"table\" || '|' || \"to\" FROM pragma_foreign_key_list('tblPet') WHERE \"from\"='BreedID'"));

        OptionsDatabase.Visit visit = database.new Visit();
        visit.place = "Wharf";
        // The key returned by the insert is stored so that the following update finds the row.
        visit.visitID = (int) visit.Insert().getInsertedId();
        visit.place = "Bay";
        assertEquals(1, visit.Update().getInt());
        assertEquals("Bay", db.getScalar("SELECT Place FROM tblVisit WHERE visitID=?", String.valueOf(visit.visitID)));
        // Both the field-named key and the flagged key produced AUTOINCREMENT in their tables'
        // SQL.
        assertEquals("2", db.getScalar("SELECT COUNT(*) FROM sqlite_master WHERE name IN ('tblVisit', 'tblStop') AND sql LIKE '%AUTOINCREMENT%'"));
    }

    @Test
    public void anEntityKeyedOnTwoColumnsUpdatesAndDeletesItsRow() {
        // SQLite creates a two-column key only as a table constraint, so the table is made first.
        DatabaseSchema schema = new DatabaseSchema();
        schema.Name = "Pairs.db";
        schema.Context = RuntimeEnvironment.getApplication();
        // The file is placed at the path the app context gives for this name, where the helper
        // will look.
        File file = schema.Context.getDatabasePath(schema.Name);
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase raw = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        raw.execSQL("CREATE TABLE tblPair (Reef TEXT, Bay TEXT, Label TEXT, PRIMARY KEY (Reef, Bay))");
        // The file is stamped with the schema's version number before the helper opens it.
        raw.setVersion(schema.Version);
        raw.close();
        DbHelper db = DbHelper.getInstance(schema);
        PairsDatabase database = new PairsDatabase();

        PairsDatabase.Pair pair = database.new Pair();
        pair.reef = "Kawau";
        pair.bay = "North";
        pair.label = "first";
        pair.Insert();
        pair.label = "second";
        // Update and Delete match the row on both key values.
        assertEquals(1, pair.Update().getInt());
        assertEquals("second", db.getScalar("SELECT Label FROM tblPair WHERE Reef='Kawau' AND Bay='North'"));
        assertEquals(1, pair.Delete().getInt());
    }

    @Test
    public void entityTableTakesInsertUpdateAndDelete() {
        NotesDatabase database = new NotesDatabase();
        NotesDatabase.Note note = database.new Note();
        note.title = "first";
        // The insert runs before this test obtains any helper, so the entity layer opens the
        // database itself.
        long id = note.Insert().getInsertedId();
        assertTrue(id > 0);

        DatabaseSchema schema = new DatabaseSchema();
        schema.Name = database.getDatabaseName();
        DbHelper db = DbHelper.getInstance(schema);
        // The name read from the annotation gets .db appended.
        assertEquals("Notes.db", schema.Name);
        // Pages was never set, so it holds its default of 1.
        assertEquals("1", db.getScalar("SELECT Pages FROM tblNote WHERE _id=?", String.valueOf(id)));

        note.id = (int) id;
        note.title = "second";
        assertEquals(1, note.Update().getInt());
        assertEquals("second", db.getScalar("SELECT Title FROM tblNote WHERE _id=?", String.valueOf(id)));

        assertEquals(1, note.Delete().getInt());
        // After the delete the table is empty.
        assertEquals("0", db.getScalar("SELECT COUNT(*) FROM tblNote"));
    }
}
