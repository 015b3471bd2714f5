package nz.renleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.norberel.DatabaseHelper.Annotations.SQLiteColumn;
import nz.norberel.DatabaseHelper.Annotations.SQLiteDatabase;
import nz.norberel.DatabaseHelper.Annotations.SQLiteTable;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.DatabaseSchema;
import nz.norberel.DatabaseHelper.Types.SQLiteType;
import nz.renleto.DatabaseHelper.Generic.Inner.Types.Database;

@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseTest {
    @SQLiteDatabase(DatabaseName = "Notes")
    public static class NotesDatabase extends Database {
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

    @Test
    public void entityTableTakesInsertUpdateAndDelete() {
        NotesDatabase database = new NotesDatabase();
        NotesDatabase.Note note = database.new Note();
        note.title = "first";
        long id = note.Insert().getInsertedId();
        assertTrue(id > 0);

        DatabaseSchema schema = new DatabaseSchema();
        schema.Name = database.getDatabaseName();
        DbHelper db = DbHelper.getInstance(schema);
        assertEquals("Notes.db", schema.Name);
        assertEquals("1", db.getScalar("SELECT Pages FROM tblNote WHERE _id=?", String.valueOf(id)));

        note.id = (int) id;
        note.title = "second";
        assertEquals(1, note.Update().getInt());
        assertEquals("second", db.getScalar("SELECT Title FROM tblNote WHERE _id=?", String.valueOf(id)));

        assertEquals(1, note.Delete().getInt());
        assertEquals("0", db.getScalar("SELECT COUNT(*) FROM tblNote"));
    }
}
