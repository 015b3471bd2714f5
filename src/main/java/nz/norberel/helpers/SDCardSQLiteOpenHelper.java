package nz.norberel.helpers;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens a database file in a given folder, creating the folder when missing, and brings it to the
 * given version: onCreate for a new file, onUpgrade for a file at another version, both inside
 * one transaction. The handle is kept and reopened when it has been closed.
 */
public abstract class SDCardSQLiteOpenHelper {
    private final String mDirectory;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public SDCardSQLiteOpenHelper(String directory, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mDirectory = directory;
        mName = name;
        mFactory = factory;
        mVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        File directory = new File(mDirectory);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(directory, mName), mFactory);
        int version = db.getVersion();
        if (version != mVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mVersion);
                }
                db.setVersion(mVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        mDatabase = db;
        return db;
    }

    /**
     * Closes the handle if it is open and no transaction is under way; a closed helper stays
     * closed.
     */
    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.inTransaction()) {
            mDatabase.close();
        }
    }
}
