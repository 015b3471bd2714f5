/*
 * Robolectric tests of the database layer against the app schema: saving a record with a sample,
 * note and result and reading them back from the database file, where clauses with and without the
 * keyword, when close() really closes, and the stored date and boolean forms. Each test gets its
 * helper from DbHelper.getInstance with the app schema, and child rows are linked to their parents
 * through shared group ids such as SampleGroupID, AttachmentGroupID and ResultGroupID.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import nz.belveno.mcslabsms.attachments.NoteAttachment;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.Condition;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Result;
import nz.belveno.mcslabsms.types.Sample;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;
import nz.norberel.helpers.Helpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void recordSampleNoteAndResultReachTheDatabaseFile() {
        DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
        Record record = new Record(mContext, db);
        record.setName("Harbour visit");
        record.setConditions(Condition.getAll()[1]);
        Sample sample = new Sample(mContext, db);
        NoteAttachment note = new NoteAttachment(mContext, db);
        note.setNote("murky water");
        sample.setNote(note);
        Result result = new Result(mContext, db);
        result.setComments("three larvae");
        result.setNumber("3");
        sample.addResult(result);
        assertTrue(sample.save());
        record.addSample(sample);
        assertTrue(record.save());

        // The file sits under Helpers.getStoragePath, which is the mounted external storage root
        // or else the app's files folder; a separate read-only connection shows what was written
        // to the file itself rather than what the helper's own connection holds.
        File file = new File(Helpers.getStoragePath(mContext) + "/Belveno/Database/MCSdb_v_2.db");
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(3, raw.getVersion());
            assertEquals("Harbour visit", scalar(raw, "SELECT Name FROM tblRecord WHERE _id=?", record.getID()));
            // Each join follows a group id from the parent row to the child row, so these checks
            // pass only if the saves gave the children their parent's group id.
            assertEquals(String.valueOf(sample.getID()), scalar(raw,
                    "SELECT s._id FROM tblSample s JOIN tblRecord r ON s.SampleGroupID = r.SampleGroupID WHERE r._id=?", record.getID()));
            assertEquals("murky water", scalar(raw,
                    "SELECT a.AttachmentData1 FROM tblAttachment a JOIN tblSample s ON a.AttachmentGroupID = s.AttachmentGroupID WHERE s._id=? AND a.TypeID=1", sample.getID()));
            assertEquals("three larvae", scalar(raw,
                    "SELECT r.Comments FROM tblResult r JOIN tblSample s ON r.ResultGroupID = s.ResultGroupID WHERE s._id=?", sample.getID()));
        } finally {
            raw.close();
        }
        assertEquals("3", new Result(mContext, db, result.getID()).getNumber());
        // Saving a record loaded by id after changing only its conditions must leave its stored
        // name as it was.
        Record loaded = new Record(mContext, db, record.getID());
        loaded.setConditions(Condition.getAll()[2]);
        assertTrue(loaded.save());
        assertEquals("Harbour visit", db.getScalar("SELECT Name FROM tblRecord WHERE _id=?", String.valueOf(record.getID())));

        // A fresh Sample loaded by id shows that the removal reached the database and not only the
        // in-memory result group.
        sample.getResultGroup().RemoveResult(result.getStringID());
        assertEquals(0, new Sample(mContext, db, sample.getID()).getResultGroup().getResults().length);
    }

    /**
     * Binds the id as text; DatabaseUtils.stringForQuery throws SQLiteDoneException when no row
     * matches, so a broken link fails with an exception rather than a null comparison.
     */
    private static String scalar(SQLiteDatabase db, String sql, long id) {
        return DatabaseUtils.stringForQuery(db, sql, new String[] {String.valueOf(id)});
    }

    @Test
    public void whereClausesRunWithAndWithoutTheWhereKeyword() {
        DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
        long id = new Record(mContext, db).getID();
        // getWhereClause trims " WHERE _id=?" to "WHERE _id=?" and then drops the leading "WHERE "
        // case-insensitively, so both forms reach the update as "_id=?".
        for (String where : new String[] {"_id=?", " WHERE _id=?"}) {
            SQLiteUpdateStatement update = new SQLiteUpdateStatement();
            update.setTable("tblRecord");
            android.content.ContentValues values = new android.content.ContentValues();
            // The name is set to the where text itself, so the value read back differs on each
            // pass and proves that pass's update ran.
            values.put("Name", where);
            update.setContentValues(values);
            update.setWhereClause(where);
            update.setArguments(String.valueOf(id));
            assertEquals(1, db.Execute(update).getInt());
            assertEquals(where, db.getScalar("SELECT Name FROM tblRecord WHERE _id=?", String.valueOf(id)));
        }
    }

    @Test
    public void closeIsIgnoredForTheAppSchemaAndKeepsAnOpenTransaction() {
        DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
        SQLiteDatabase connection = db.getDatabase();
        // For the app schema, close() is expected to leave the connection open.
        db.close();
        assertTrue(connection.isOpen());

        // A second schema with its own file name and IgnoreForceClose off gets a separate helper
        // whose close() can take effect.
        BelvenoDatabaseSchema closing = new BelvenoDatabaseSchema(mContext);
        closing.Name = "closing.db";
        closing.IgnoreForceClose = false;
        DbHelper helper = DbHelper.getInstance(closing, false);
        helper.getDatabase().beginTransaction();
        helper.execute("INSERT INTO tblSite (SiteName) VALUES (?)", "inside");
        // While a transaction is open, close() is expected to do nothing, so the same connection
        // is still inside it afterwards.
        helper.close();
        assertTrue(helper.getDatabase().inTransaction());
        helper.getDatabase().setTransactionSuccessful();
        helper.getDatabase().endTransaction();
        SQLiteDatabase before = helper.getDatabase();
        helper.close();
        assertFalse(before.isOpen());
        // After the real close the helper is expected to open a new connection for the query, and
        // the row being there shows the ended transaction committed the insert.
        assertEquals("inside", helper.getScalar("SELECT SiteName FROM tblSite"));
    }

    @Test
    public void datesAndBooleansUseTheStoredForms() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 14, 7);
        String text = DataHelpers.convertDate(calendar);
        // The stored form is day-month-year, then hours and minutes, then a signed four-digit zone
        // offset; Calendar.MARCH is index 2 but prints as 03, and seconds are not part of the
        // form.
        assertTrue(text, text.matches("05-03-2024 14:07[+-]\\d{4}"));
        assertEquals(text, DataHelpers.convertDate(DataHelpers.convertDate(text)));
        assertNull(DataHelpers.convertDate("2024-03-05"));
        assertEquals("1", DataHelpers.convertBoolean(true));
        // The word "true" reads as false; the stored form of true is "1".
        assertFalse(DataHelpers.convertBoolean("true"));
        // getScalar returns null for a query on a missing table instead of throwing.
        assertNull(DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false).getScalar("SELECT nothing FROM nowhere"));
    }
}
