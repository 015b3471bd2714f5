/*
 * Describes the app's SQLite database to the DatabaseHelper library: file name, version, a
 * directory under the chosen storage path, and the create scripts for ten Contract tables. The
 * constructor calls createDir before filling in any fields, so the directory has been attempted by
 * the time Directory is set. createDir reports failure only by logging and setting the
 * "StorageSet" storage flag to false. The upgrade listener's onUpgrade is empty, so a version
 * change runs no migration code here.
 */
package nz.belveno.mcslabsms.database;

import android.content.Context;
import android.util.Log;

import java.io.File;

import nz.belveno.mcslabsms.provider.Contract;
import nz.norberel.DatabaseHelper.Interfaces.OnDatabaseUpdateListener;
import nz.norberel.DatabaseHelper.Types.DatabaseLocation;
import nz.norberel.DatabaseHelper.Types.DatabaseSchema;
import nz.norberel.helpers.Helpers;
import nz.norberel.helpers.Storage;

public class BelvenoDatabaseSchema extends DatabaseSchema {
    public static final String NAME = "MCSdb_v_2.db";
    public static final String DIRECTORY = "/Belveno/Database/";
    public static final DatabaseLocation LOCATION = DatabaseLocation.Directory;
    /**
     * The database version
     */
    public static final int VERSION = 3;
    public static final boolean CREATE_ON_UPDATE = true;
    public static final boolean IGNORE_FORCE_CLOSE = true;


    /**
     * Construct BelvenoDatabaseSchema
     * @param context Context
     */
    public BelvenoDatabaseSchema(Context context) {
        // createDir runs first and never throws; on failure the schema is still built with the
        // computed Directory.
        createDir(context);
        Version = VERSION;
        Name = NAME;
        Location = LOCATION;
        CreateOnUpdate = CREATE_ON_UPDATE;
        Context = context;
        CursorFactory = null;
        // E.g. a storage path of "/sdcard/" gives "/sdcard//Belveno/Database/" before the replace
        // below.
        Directory = Helpers.getStoragePath(context) + DIRECTORY;

        /*
        Collapse the doubled slash produced when the storage path already ends with "/"
         */
        Directory = Directory.replace("//", "/");

        IgnoreForceClose = IGNORE_FORCE_CLOSE;

        // One create script per table, ten in all, registered in this order.
        addCreateScript(Contract.Tables.Sync.getCreate());
        addCreateScript(Contract.Tables.Site.getCreate());
        addCreateScript(Contract.Tables.Record.getCreate());
        addCreateScript(Contract.Tables.Sample.getCreate());
        addCreateScript(Contract.Tables.Attachment.getCreate());
        addCreateScript(Contract.Tables.Track.getCreate());
        addCreateScript(Contract.Tables.Location.getCreate());
        addCreateScript(Contract.Tables.Species.getCreate());
        addCreateScript(Contract.Tables.Result.getCreate());
        addCreateScript(Contract.Tables.SyncFile.getCreate());

        setUpgradeListener(new OnDatabaseUpdateListener() {
            // getCount returns 0 on its first call, then 1, 2 and so on, because the counter
            // starts at -1 and is incremented before it is returned.
            private int mCounter = -1;

            @Override
            public int getCount() {
                mCounter++;
                return mCounter;
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {

            }
        });
    }

    /**
     * Create the database directory, clearing the "StorageSet" flag on failure
     * @param context Context
     */
    public static void createDir(Context context) {
        // initialize storage
        nz.norberel.helpers.Storage.init(context);

        // A null path, a path that isn't a directory, a failed mkdirs that leaves no directory, or
        // any exception each log an error and set StorageSet to false; nothing is thrown to the
        // caller.
        if(Helpers.getStoragePathNoDefault(context) != null) {
            if(!new File(Helpers.getStoragePathNoDefault(context)).isDirectory()) {
                nz.norberel.helpers.Storage.set("StorageSet", false);
                Log.e("Database", "Selected path '" + Helpers.getStoragePath(context)  + "' is not a directory");
                return;
            }

            try {
                String _dir = Helpers.getStoragePathNoDefault(context) + DIRECTORY;
                File _file = new File(_dir);

                boolean result;

                // Create directories
                result = _file.mkdirs();

                // mkdirs also returns false when the directory already exists, so isDirectory
                // separates that harmless case from a real failure or a file in the way.
                if(!result) {
                    if(!_file.isDirectory()) {
                        nz.norberel.helpers.Storage.set("StorageSet", false);
                        Log.e("Database", "mkdirs did not succeed or directory is a file");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Database", "An exception occured while creating the directory");
                nz.norberel.helpers.Storage.set("StorageSet", false);
            }
        } else {
            Log.e("Database", "Selected path is null");
            nz.norberel.helpers.Storage.set("StorageSet", false);
        }
    }
}
