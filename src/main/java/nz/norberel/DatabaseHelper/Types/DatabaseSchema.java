package nz.norberel.DatabaseHelper.Types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import nz.norberel.DatabaseHelper.Interfaces.OnDatabaseUpdateListener;

/**
 * Describes one database for the DbHelper: its file, its version and the scripts that create it.
 */
public class DatabaseSchema {
    public int Version = 1;
    /** File name of the database, including its extension. */
    public String Name;
    public DatabaseLocation Location;
    /** Runs the create scripts again when an older version is opened, so new tables appear. */
    public boolean CreateOnUpdate;
    public Context Context;
    public SQLiteDatabase.CursorFactory CursorFactory;
    /** Folder of the database file when Location is Directory. */
    public String Directory;
    /** DbHelper.close() leaves the connection open, for screens that share it. */
    public boolean IgnoreForceClose;
    public String[] OnCreateScripts = new String[0];

    private OnDatabaseUpdateListener mUpgradeListener;

    public void addCreateScript(String script) {
        String[] scripts = new String[OnCreateScripts.length + 1];
        System.arraycopy(OnCreateScripts, 0, scripts, 0, OnCreateScripts.length);
        scripts[OnCreateScripts.length] = script;
        OnCreateScripts = scripts;
    }

    public void setUpgradeListener(OnDatabaseUpdateListener listener) {
        mUpgradeListener = listener;
    }

    public OnDatabaseUpdateListener getUpgradeListener() {
        return mUpgradeListener;
    }
}
