/*
 * Tests of the folder-based database helper: it creates its file and lookup tables in a folder
 * that does not yet exist and does not stay in a transaction after a failed statement. It also
 * upgrades older versions of the file. Each upgrade test writes an old-style database by hand,
 * sets its version number, then opens it through the helper and checks the added columns and
 * tables and which rows survive.
 */
package nz.norberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import nz.norberel.helpers.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class LegacyDbHelperTest {
    /**
     * Folder path with a trailing slash, the form the helper's constructor is given.
     */
    private final String mDir = RuntimeEnvironment.getApplication().getFilesDir() + "/legacy/";

    @Test
    public void createsItsSchemaInAMissingFolder() {
        DbHelper db = new DbHelper(mDir);
        // Opening the database creates both the missing folder and the file.
        db.getDatabase();
        assertTrue(new File(mDir, DbHelper.DATABASE_NAME).isFile());
        db.ExecQuery("INSERT INTO tblSite (SiteName, Zone) VALUES (?, ?)", "Wharf", "2");
        try {
            // Copying the rows onto themselves repeats SiteID values and breaks the key
            // constraint.
            db.ExecQuery("INSERT INTO tblSite (SiteID, SiteName) SELECT SiteID, SiteName FROM tblSite");
            fail();
        } catch (SQLiteConstraintException expected) {
            // After the failed statement the helper must not leave a transaction open.
            assertFalse(db.getDatabase().inTransaction());
        }
        // The row inserted before the failure is still readable.
        assertEquals("Wharf", db.GetScalar("SELECT SiteName FROM tblSite WHERE Zone=?", "2"));
        // The helper's schema also creates these three tables. The names come back as an array,
        // sorted by the query.
        assertEquals(Arrays.asList("tblRole", "tblUser", "tblZone"),
                Arrays.asList(db.GetColumn("SELECT name FROM sqlite_master WHERE name IN ('tblUser','tblZone','tblRole') ORDER BY name")));
        db.end();
    }

    @Test
    public void upgradesVersion18ByAddingSyncDates() {
        // The file is made by hand with only _id and Name columns, as the old version had.
        new File(mDir).mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(mDir, DbHelper.DATABASE_NAME), null);
        for (String table : new String[] {"tblResult", "tblRecord", "tblTrack", "tblLocation", "tblSample", "tblAttachment"}) {
            old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, Name TEXT)");
        }
        old.execSQL("INSERT INTO tblRecord (Name) VALUES ('kept')");
        old.setVersion(18);
        old.close();

        DbHelper db = new DbHelper(mDir);
        // Opening for reading runs the upgrade and records the version it found.
        db.startReading();
        assertEquals(18, db.mOldVersion);
        // The upgrade adds SyncDate and keeps the existing row, with a null sync date.
        assertEquals("kept", db.GetScalar("SELECT Name FROM tblRecord WHERE SyncDate IS NULL"));
        // The species table only has to exist after the upgrade.
        assertNotNull(db.GetScalar("SELECT COUNT(*) FROM tblSpecies"));
        // The file ends at version 19.
        assertEquals(19, db.getDatabase().getVersion());
        db.end();
    }

    @Test
    public void upgradesVersions16And13KeepingTheTablesItDoesNotDrop() {
        for (int version : new int[] {16, 13}) {
            // Each version gets its own folder so the two databases do not collide.
            String dir = mDir + version + "/";
            new File(dir).mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, DbHelper.DATABASE_NAME), null);
            for (String table : new String[] {"tblResult", "tblRecord", "tblTrack", "tblLocation", "tblSample", "tblAttachment"}) {
                old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, Name TEXT)");
                old.execSQL("INSERT INTO " + table + " (Name) VALUES ('kept')");
            }
            old.setVersion(version);
            old.close();

            DbHelper db = new DbHelper(dir);
            db.startReading();
            for (String table : new String[] {"tblResult", "tblTrack", "tblLocation", "tblAttachment"}) {
                // These four tables keep their rows through the upgrade and gain a SyncDate
                // column.
                assertEquals(table, "kept", db.GetScalar("SELECT Name FROM " + table + " WHERE SyncDate IS NULL"));
            }
            // Afterwards the record table has no unsynced rows.
            assertEquals("0", db.GetScalar("SELECT COUNT(*) FROM tblRecord WHERE SyncDate IS NULL"));
            // The sample table gains a Standalone column. The row from version 16 survives as not
            // standalone, while none remains after upgrading from 13.
            assertEquals(version == 16 ? "1" : "0", db.GetScalar("SELECT COUNT(*) FROM tblSample WHERE Standalone = 0 AND SyncDate IS NULL"));
            db.end();
        }
    }
}
