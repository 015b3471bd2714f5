/*
 * Defines the schema of a SQLite database kept in a directory on external storage and wraps one
 * shared connection, mWritable, that every query and write helper uses. onCreate issues CREATE
 * TABLE IF NOT EXISTS for thirteen tables, and onUpgrade drops or alters tables according to the
 * old version and then calls onCreate, so any dropped table is rebuilt with its current columns.
 * GetScalar, GetColumn, ExecQuery and delete each open the connection with startReading and
 * release it with stopReading. select and Query instead expect the caller to have opened mWritable
 * through start or startReading. Dates are stored as text in one pattern and booleans as "1" or
 * "0".
 */
package nz.norberel.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbHelper extends SDCardSQLiteOpenHelper {

    public static final String DATABASE_NAME = "MCSdb.db";
    /**
     * Appended to the external storage root by the no-argument constructor and by CreateDir, so
     * both point at the same folder.
     */
    public static final String DATABASE_DIR = "/Belveno/Database/";
    /**
     * Passed to the base helper as the current schema version; the branches in onUpgrade are
     * written against old versions up to this value.
     */
    private static final int DATABASE_VERSION = 19;

    private static final String CREATE_SYNC_TABLE = "CREATE TABLE IF NOT EXISTS tblSync(" +
            "SyncID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " TableName TEXT, Date TEXT, TypeID TEXT" +
            ")";

    /**
     * The record, sample, attachment, track, track location, location and result tables all carry
     * CreateDate, UpdateDate, DeleteDate and SyncDate as text, meant to hold values in the
     * DateFormat pattern.
     */
    private static final String CREATE_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS tblRecord(" +
            "RecordID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " Name TEXT, " +
            " UserID INTEGER, " +
            " SiteID INTEGER, " +
            " SampleID INTEGER, " +
            " Conditions TEXT, " +
            " Date TEXT, " +
            " AttachmentGroupID INTEGER, " +
            " SampleGroupID INTEGER, " +
            " TrackID INTEGER, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    private static final String CREATE_SITE_TABLE = "CREATE TABLE IF NOT EXISTS tblSite(" +
            "SiteID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " Zone INTEGER, " +
            " SubDistrict TEXT," +
            " SiteName TEXT, " +
            " AnnualHours REAL, " +
            " Easting REAL, " +
            " Northing REAL, " +
            " Latitude TEXT, " +
            " Longitude TEXT, " +
            " LatitudeDeg REAL, " +
            " LongitudeDeg REAL, " +
            " Fence INTEGER" +
            ")";

    /**
     * Standalone defaults to 0 here and in the ALTER in onUpgrade, so new and migrated rows start
     * with the same value.
     */
    private static final String CREATE_SAMPLE_TABLE = "CREATE TABLE IF NOT EXISTS tblSample(" +
            "SampleID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " SampleGroupID INTEGER, " +
            " SiteID INTEGER, " +
            " UserID INTEGER, " +
            " Barcode TEXT, " +
            " Date TEXT, " +
            " Conditions TEXT, " +
            " AttachmentGroupID INTEGER, " +
            " ResultGroupID INTEGER, " +
            " Standalone INTEGER DEFAULT 0, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";


    private static final String CREATE_ATTACHMENT_TABLE = "CREATE TABLE IF NOT EXISTS tblAttachment(" +
            "AttachmentID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " AttachmentGroupID INTEGER, " +
            " UserID INTEGER, " +
            " TypeID INTEGER, " +
            " AttachmentData0 TEXT, " +
            " AttachmentData1 TEXT, " +
            " AttachmentData2 TEXT, " +
            " AttachmentData3 TEXT, " +
            " AttachmentData4 TEXT, " +
            " AttachmentData5 TEXT, " +
            " AttachmentData6 TEXT, " +
            " AttachmentData7 TEXT, " +
            " AttachmentData8 TEXT, " +
            " AttachmentData9 TEXT, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    private static final String CREATE_TRACK_TABLE = "CREATE TABLE IF NOT EXISTS tblTrack(" +
            "TrackID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " UserID INTEGER," +
            " LocationGroupID INTEGER, " +
            " AttachmentGroupID INTEGER, " +
            " StartDate TEXT, " +
            " EndDate TEXT, " +
            " Active INTEGER, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    private static final String CREATE_TRACK_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS tblTrack_Location(" +
            "LocationID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " UserID INTEGER, " +
            " LocationGroupID INTEGER, " +
            " Accuracy REAL, " +
            " Altitude REAL, " +
            " Bearing REAL, " +
            " ElapsedRealtimeNanos INTEGER, " +
            " Latitude REAL, " +
            " Longitude REAL, " +
            " Speed REAL, " +
            " Time INTEGER, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    private static final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS tblLocation(" +
            "LocationID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " LocationGroupID INTEGER, " +
            " Accuracy REAL, " +
            " Altitude REAL, " +
            " Bearing REAL, " +
            " ElapsedRealtimeNanos INTEGER, " +
            " Latitude REAL, " +
            " Longitude REAL, " +
            " Speed REAL, " +
            " Time INTEGER, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    private static final String CREATE_RESULTS_TABLE = "CREATE TABLE IF NOT EXISTS tblResult(" +
            "ResultID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " ResultGroupID INTEGER, " +
            " UserID INTEGER, " +
            " LifeStage INTEGER, " +
            " Number INTEGER, " +
            " SpeciesID INTEGER, " +
            " SpeciesText TEXT, " +
            " Comments TEXT, " +
            " LocationID INTEGER, " +
            " CreateDate TEXT, " +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT, " +
            " SyncDate TEXT" +
            ")";

    /**
     * The species, user, zone and role ids are INTEGER PRIMARY KEY without AUTOINCREMENT, so when
     * no id is supplied SQLite may reuse the id of a deleted row.
     */
    private static final String CREATE_SPECIES_TABLE = "CREATE TABLE IF NOT EXISTS tblSpecies(" +
            "SpeciesID INTEGER PRIMARY KEY, " +
            " SpeciesName TEXT, " +
            " CreateDate TEXT," +
            " UpdateDate TEXT, " +
            " DeleteDate TEXT" +
            ")";

    private static final String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS tblUser(" +
            "UserID INTEGER PRIMARY KEY, " +
            " EmailAddress TEXT, " +
            " RoleID INTEGER, " +
            " Locked TEXT," +
            " ZoneID INTEGER" +
            ")";

    private static final String CREATE_ZONES_TABLE = "CREATE TABLE IF NOT EXISTS tblZone(" +
            "ZoneID INTEGER PRIMARY KEY, " +
            " ZoneName TEXT" +
            ")";

    private static final String CREATE_ROLES_TABLE = "CREATE TABLE IF NOT EXISTS tblRole(" +
            "RoleID INTEGER PRIMARY KEY, " +
            " RoleName TEXT," +
            " RoleLevel INTEGER" +
            ")";

    /**
     * The single connection shared by all helpers; getDatabase replaces it once it has been
     * closed.
     */
    private SQLiteDatabase mWritable;

    /**
     * Stays -1 until onUpgrade runs, then holds the version the file had before the upgrade, so
     * callers can tell whether an upgrade happened.
     */
    public int mOldVersion = -1;

    /**
     * Pattern is day-month-year, 24-hour time, then a zone offset such as +1200; the fixed English
     * locale keeps the formatted digits independent of the device language.
     */
    public static final SimpleDateFormat DateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mmZ", Locale.ENGLISH);

    /**
     * Uses the external storage root plus DATABASE_DIR, the same path CreateDir makes.
     */
    public DbHelper() {
        super(Environment.getExternalStorageDirectory() + DATABASE_DIR, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DbHelper(String dir) {
        super(dir, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version instead of the class
     * defaults.
     */
    public DbHelper(String dir, String name, SQLiteDatabase.CursorFactory fac, int ver) {
        super(dir, name, fac, ver);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SYNC_TABLE);
        db.execSQL(CREATE_RECORD_TABLE);
        db.execSQL(CREATE_SITE_TABLE);
        db.execSQL(CREATE_SAMPLE_TABLE);
        db.execSQL(CREATE_ATTACHMENT_TABLE);
        db.execSQL(CREATE_TRACK_TABLE);
        db.execSQL(CREATE_TRACK_LOCATION_TABLE);
        db.execSQL(CREATE_LOCATION_TABLE);
        db.execSQL(CREATE_RESULTS_TABLE);
        db.execSQL(CREATE_SPECIES_TABLE);
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_ZONES_TABLE);
        db.execSQL(CREATE_ROLES_TABLE);
    }

    /**
     * Reuses mWritable while it is open and otherwise asks for a new writable connection, so a
     * connection closed by stopReading or end is reopened on the next call.
     */
    public SQLiteDatabase getDatabase() {
        if (mWritable == null)
            mWritable = getWritableDatabase();
        if (mWritable.isOpen()) {
            return mWritable;
        } else {
            mWritable = getWritableDatabase();
            return mWritable;
        }
    }

    public void startReading() {
        mWritable = getDatabase();
    }

    public void stopReading() {
        // The connection is kept open while a transaction is active, so a stopReading inside a
        // caller's transaction does not cut it off.
        if (mWritable != null && mWritable.isOpen() && !mWritable.inTransaction())
            mWritable.close();
    }

    public void start() {
        mWritable = getDatabase();
    }

    /**
     * Unlike stopReading, this ends any open transaction before closing; the work is committed
     * only if setTransactionSuccessful was already called on it.
     */
    public void end() {
        if (mWritable == null)
            return;
        if (mWritable.isOpen()) {
            if (mWritable.inTransaction())
                mWritable.endTransaction();
            mWritable.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOldVersion = oldVersion;
        Log.w("DbHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // An old version of 0 skips every drop and alter, leaving only onCreate to run.
        if (oldVersion > 0) {
            // Before version 3 the tables had plural names, so each old name is dropped; onCreate
            // then builds the singular ones.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS tblSync");
                db.execSQL("DROP TABLE IF EXISTS tblRecords");
                db.execSQL("DROP TABLE IF EXISTS tblSites");
                db.execSQL("DROP TABLE IF EXISTS tblSamples");
                db.execSQL("DROP TABLE IF EXISTS tblAttachments");
                db.execSQL("DROP TABLE IF EXISTS tblTracks");
                db.execSQL("DROP TABLE IF EXISTS tblTrack_Locations");
                db.execSQL("DROP TABLE IF EXISTS tblResults");
                db.execSQL("DROP TABLE IF EXISTS tblUsers");
                db.execSQL("DROP TABLE IF EXISTS tblZones");
                db.execSQL("DROP TABLE IF EXISTS tblRoles");
                db.execSQL("DROP TABLE IF EXISTS tblSpecies");
            }
            if (oldVersion <= 3) {
                db.execSQL("DROP TABLE IF EXISTS tblSites");
            }
            if (oldVersion <= 4) {
                db.execSQL("DROP TABLE IF EXISTS tblSite");
            }
            if (oldVersion <= 5) {
                db.execSQL("DROP TABLE IF EXISTS tblSample");
            }
            // Only version 7 drops tblTrack, which is why the SyncDate ALTER for tblTrack below
            // skips exactly that version.
            if (oldVersion == 7) {
                db.execSQL("DROP TABLE IF EXISTS tblTrack");
            }
            if (oldVersion <= 11) {
                db.execSQL("DROP TABLE IF EXISTS tblLocation");
            }
            if (oldVersion <= 12) {
                db.execSQL("DROP TABLE IF EXISTS tblSample");
                db.execSQL("DROP TABLE IF EXISTS tblAttachment");
            }
            if (oldVersion <= 13) {
                db.execSQL("DROP TABLE IF EXISTS tblSample");
            }
            if (oldVersion <= 16) {
                db.execSQL("DROP TABLE IF EXISTS tblRecord");
            }
            // A table dropped above is not altered: onCreate below recreates it with every column.
            if (oldVersion < 17 && oldVersion > 13) {
                // Versions 14 to 16 keep tblSample, so it gains the column here; at 13 or below
                // the table was dropped and onCreate supplies it.
                db.execSQL("ALTER TABLE tblSample ADD COLUMN Standalone INTEGER DEFAULT 0");
            }
            // Each condition is the complement of a drop above, so a column is added only to
            // tables that survived. For example, oldVersion 12 drops tblSample, tblAttachment and
            // tblRecord, then adds SyncDate to tblResult, tblTrack and tblLocation, and onCreate
            // rebuilds the three dropped tables.
            if (oldVersion <= 19) {
                // tblResult is never dropped in this method, so it is altered for every old
                // version.
                db.execSQL("ALTER TABLE tblResult ADD COLUMN SyncDate TEXT");
                if (oldVersion > 16) {
                    db.execSQL("ALTER TABLE tblRecord ADD COLUMN SyncDate TEXT");
                }
                if (oldVersion != 7) {
                    db.execSQL("ALTER TABLE tblTrack ADD COLUMN SyncDate TEXT");
                }
                if (oldVersion > 11) {
                    db.execSQL("ALTER TABLE tblLocation ADD COLUMN SyncDate TEXT");
                }
                if (oldVersion > 13) {
                    db.execSQL("ALTER TABLE tblSample ADD COLUMN SyncDate TEXT");
                }
                if (oldVersion > 12) {
                    db.execSQL("ALTER TABLE tblAttachment ADD COLUMN SyncDate TEXT");
                }
            }
        }
        // Runs after the drops so that every removed table is recreated with its current columns,
        // and adds any table introduced since the old version.
        onCreate(db);
    }

    private void checkRead() throws Exception {
    }

    /**
     * mWritable must already be open through start or startReading; the caller must close the
     * returned Cursor.
     */
    public Cursor select(String sql) throws Exception {
        checkRead();
        return mWritable.rawQuery(sql, new String[]{});
    }

    public Cursor select(String sql, String[] args) throws Exception {
        checkRead();
        return mWritable.rawQuery(sql, args);
    }

    /**
     * Formats the current moment in the default time zone, so the offset in the text follows the
     * device setting.
     */
    public String DateNow() {
        return ConvertDate(Calendar.getInstance());
    }

    public static String ConvertDate(Calendar calendar) {
        return ConvertDate(calendar.getTime());
    }

    public static String ConvertDate(Date date) {
        return DateFormat.format(date);
    }

    /**
     * A null input returns null, and text that does not match the pattern logs a stack trace and
     * also returns null, so callers cannot tell a missing date from a malformed one.
     */
    public static Date ConvertDate(String string) {
        if (string == null)
            return null;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mmZ", Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Only exactly "1" is true; "0", "true" and any other text give false, and a null argument
     * throws NullPointerException.
     */
    public boolean ConvertBoolean(String string) {
        return string.equals("1");
    }

    public String ConvertBoolean(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * Each value in params binds to the next ? placeholder in the query, in order.
     */
    public Cursor Query(String query, String... params) throws Exception {
        checkRead();
        return mWritable.rawQuery(query, params);
    }

    /**
     * Opens the connection, reads the first column of the first row as text and closes it again.
     * It returns null when there are no rows, when that value is SQL NULL or when the query
     * throws. For example, "SELECT COUNT(*) FROM tblSite" on a table of three rows returns "3".
     */
    public String GetScalar(String query, String... params) {
        startReading();
        String result = null;
        try {
            Cursor cursor = Query(query, params);
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0))
                    result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopReading();
        return result;
    }

    public String GetScalar(String query) {
        // An empty array binds no arguments, for queries without placeholders.
        return GetScalar(query, new String[0]);
    }

    /**
     * Collects the first column of every row as text and skips NULL values, so the array can be
     * shorter than the row count; it is empty when there are no rows or the query throws.
     */
    public String[] GetColumn(String query, String... params) {
        List<String> list = new ArrayList<>();
        startReading();
        try {
            Cursor cursor = Query(query, params);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0))
                    list.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopReading();
        return list.toArray(new String[0]);
    }

    public String[] GetColumn(String query) {
        return GetColumn(query, new String[0]);
    }

    /**
     * Runs one statement in its own transaction. It is committed only if execSQL returns, and any
     * exception still propagates to the caller after the rollback.
     */
    public void ExecQuery(String query) {
        startReading();
        mWritable.beginTransaction();
        try {
            mWritable.execSQL(query);
            mWritable.setTransactionSuccessful();
        } finally {
            // a failed statement still ends its transaction and lets the connection close
            mWritable.endTransaction();
            stopReading();
        }
    }

    /**
     * Same as the plain form, but each value in params binds to a ? placeholder in the statement.
     */
    public void ExecQuery(String query, String... params) {
        startReading();
        mWritable.beginTransaction();
        try {
            mWritable.execSQL(query, params);
            mWritable.setTransactionSuccessful();
        } finally {
            mWritable.endTransaction();
            stopReading();
        }
    }

    /**
     * The where clause uses ? placeholders filled from params in order; with a null where clause
     * SQLiteDatabase.delete removes every row of the table.
     */
    public void delete(String table, String where, String... params) {
        startReading();
        mWritable.beginTransaction();
        try {
            mWritable.delete(table, where, params);
            mWritable.setTransactionSuccessful();
        } finally {
            mWritable.endTransaction();
            stopReading();
        }
    }

    /**
     * mkdirs also creates any missing parent folders; its boolean result is ignored, so nothing
     * happens when the folder already exists.
     */
    public static void CreateDir() {
        String dir_path = Environment.getExternalStorageDirectory() + DATABASE_DIR;
        new File(dir_path).mkdirs();
    }
}
