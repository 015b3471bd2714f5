/*
 * Shows sync files waiting to upload and those already synced in two lists, and builds a new sync
 * zip from the menu. onCreate makes two SyncFileAdapter instances over one shared DbHelper;
 * onStart binds them to the lists, onResume refreshes them, and onPause closes the helper and
 * releases their listeners. Picking the sync item is refused while a track is active; otherwise
 * CreateSyncFile zips the database file plus pending audio and image attachments into app-private
 * storage. It then saves a SyncFile row and stamps SyncDate in one transaction, reports the
 * outcome and starts SyncFileService.
 */
package nz.belveno.mcslabsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.sync.SyncFileService;
import nz.belveno.mcslabsms.types.SyncFile;
import nz.belveno.mcslabsms.types.SyncFileAdapter;
import nz.norberel.DatabaseHelper.DbHelper;

public class SyncFileActivity extends Activity {

    /**
     * Stays null until onCreateOptionsMenu runs, which is why enableSyncTracksMenu checks it
     * before looking up the sync item.
     */
    private Menu mMenu;
    private DbHelper mDbHelper;
    private ListView mSyncListView;
    private ListView mDoneListView;
    private SyncFileAdapter mSyncFileAdapter;
    private SyncFileAdapter mDoneSyncFileAdapter;

    /**
     * A fresh task is built only when none exists or the last one has finished, since an AsyncTask
     * instance can be executed once.
     */
    private CreateSyncFile mSyncFileTask;

    /**
     * Any returned id means at least one track row is still marked Active=1.
     */
    private final String QUERY_TRACK_STATUS = "SELECT _id FROM tblTrack WHERE Active=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_file);

        mSyncListView = (ListView) findViewById(R.id.syncListView);
        mDoneListView = (ListView) findViewById(R.id.doneListView);

        // One helper instance backs both adapters; the SyncType chooses between files still to
        // upload and files already synced.
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
        mSyncFileAdapter = new SyncFileAdapter(this, mDbHelper, SyncFileAdapter.SyncType.SyncFile);
        mDoneSyncFileAdapter = new SyncFileAdapter(this, mDbHelper, SyncFileAdapter.SyncType.SyncedFile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mMenu = menu;
        getMenuInflater().inflate(R.menu.syncfile_mneu, mMenu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mSyncListView.setAdapter(mSyncFileAdapter);
        mDoneListView.setAdapter(mDoneSyncFileAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSyncFileAdapter.refreshData();
        mDoneSyncFileAdapter.refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is closed and adapter listeners detached on every pause, and onResume
        // refreshes both lists again.
        mDbHelper.close();

        mSyncFileAdapter.releaseListener();
        mDoneSyncFileAdapter.releaseListener();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.syncTracks) {

            // An active track blocks syncing: a warning is shown and the item is reported as
            // handled without starting the task.
            if (isInTrack()) {
                new AlertDialog.Builder(this).setTitle("Warning").setMessage("There is a track in recording, please stop recording before sync.").create().show();
                return true;
            }

            if (mSyncFileTask == null || mSyncFileTask.getStatus() == AsyncTask.Status.FINISHED) {
                mSyncFileTask = new CreateSyncFile(this);
            }

            mSyncFileTask.execute("create sync file");
        }
        // Other items, and the sync item once its task has started, fall through to the default
        // handler.
        return super.onMenuItemSelected(featureId, item);
    }

    private boolean isInTrack() {
        return  mDbHelper.getScalar(QUERY_TRACK_STATUS) != null;
    }

    private void enableSyncTracksMenu(boolean enable) {
        if (mMenu !=null) {
            MenuItem syncTrackMenu = mMenu.findItem(R.id.syncTracks);
            syncTrackMenu.setEnabled(enable);
        }
    }

    /**
     * Runs createSyncFile off the UI thread behind a progress dialog; the string passed to execute
     * is not read by doInBackground.
     */
    private class CreateSyncFile extends AsyncTask<String, Integer, Integer> {
        private Context mContext;
        private ProgressDialog mProgressDialog;

        public CreateSyncFile(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return createSyncFile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(mContext, "Synching", "Creating sync file ...");
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            // Codes map to feedback: 0 shows a toast and reloads the pending list, 1 shows a toast
            // only, and anything else shows an error alert.
            if (result == 0) {
                Toast.makeText(mContext, R.string.create_syncfile_done, Toast.LENGTH_LONG).show();
                mSyncFileAdapter.refreshData();
            } else if (result == 1) {
                Toast.makeText(mContext, R.string.no_sync_data, Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("Create sync file failed. Please try again.");
                builder.setIcon(android.R.drawable.stat_notify_error);

                builder.create().show();
            }

            // The upload service is started after every outcome, including failure and nothing to
            // sync.
            Intent intent = new Intent(mContext, SyncFileService.class);
            mContext.startService(intent);
        }

        // Result codes: 0 = sync file created, 1 = nothing to sync, 2 = failed
        private int createSyncFile() {

            // Starts as 0 (created) and is only ever changed to 1 (nothing to sync) or 2 (failed).
            int createSyncFileResult = 0;

            String[] queries = {
                    "SELECT Count(*) FROM tblRecord WHERE SyncDate IS NULL",
                    "SELECT Count(*) FROM tblTrack WHERE SyncDate IS NULL",
                    "SELECT Count(*) FROM tblSample WHERE SyncDate IS NULL",
                    "SELECT Count(*) FROM tblAttachment WHERE SyncDate IS NULL",
                    "SELECT Count(*) FROM tblLocation WHERE SyncDate IS NULL",
            };

            boolean hasDataToSync = false;
            // Stops at the first table with unsynced rows; for example, a tblRecord count of 0 and
            // a tblTrack count of 3 set the flag on the second query.
            for (int i = 0; i < queries.length; i++) {
                if (Integer.parseInt(mDbHelper.getScalar(queries[i])) != 0) {
                    hasDataToSync = true;
                    break;
                }
            }

            if (hasDataToSync) {
                Date now = new Date();
                // Millisecond precision gives names like "<yyyyMMddHHmmssSSS>_<ANDROID_ID>.zip", so
                // a later file never takes an earlier file's name.
                String nowStr = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);
                // Used in the file name when reading ANDROID_ID throws.
                String deviceId = "UNKNOWN";
                try {
                    deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(mContext, "Can't identify the ID of your device", Toast.LENGTH_SHORT).show();
                }

                String zipFileName = nowStr + "_" + deviceId + ".zip";
                String[] directories = {"/Database", "/Audio", "/Images"};
                String[] paths;
                // Keys are zip entry names and values are source paths, so two sources with the
                // same entry name leave only the last one put.
                Map<String, String> filePaths = new HashMap<String, String>();

                for (int i = 0; i < directories.length; i ++) {
                    // The == checks match because the compared strings are the same literals as in
                    // the array, and Java interns identical literals.
                    if (directories[i] == "/Database") {
                        filePaths.put(directories[i] + "/MCSdb_v_2.db", mDbHelper.getDatabase().getPath());
                    } else if (directories[i] == "/Audio") {
                        // The two columns are joined with a comma and split apart again; the
                        // source path is their direct concatenation, so "/sdcard/a/" and
                        // "rec1.3gp" give entry "/Audio/rec1.3gp" and source "/sdcard/a/rec1.3gp".
                        paths = mDbHelper.getColumn("SELECT AttachmentData1 || ',' || AttachmentData2 FROM tblAttachment WHERE SyncDate is null and TypeID = 3");
                        for (int j = 0; j < paths.length; j++) {
                            String[] tmp = paths[j].split(",");
                            filePaths.put(directories[i] + "/" + tmp[1].trim(), tmp[0] + tmp[1]);
                        }
                    } else if (directories[i] == "/Images") {
                        // Image rows hold the full path; the entry takes the text after the last
                        // slash, so "/sdcard/pics/img1.jpg" becomes "/Images/img1.jpg".
                        paths = mDbHelper.getColumn("SELECT AttachmentData1 FROM tblAttachment WHERE SyncDate is null and TypeID = 2");
                        for (int j = 0; j < paths.length; j++) {
                            String fileName = paths[j].substring(paths[j].lastIndexOf("/") + 1);
                            filePaths.put(directories[i] + "/" + fileName.trim(), paths[j].trim());
                        }
                    }
                }

                ZipOutputStream zipFile = null;
                int BUFFER = 1024*4;
                FileOutputStream dest = null;
                try {
                    // Written to the app's private files directory; getFileStreamPath later
                    // resolves the same name to this file.
                    dest = mContext.openFileOutput(zipFileName, Context.MODE_PRIVATE);
                    zipFile = new ZipOutputStream(dest);

                    byte data[] = new byte[BUFFER];
                    Iterator i = filePaths.keySet().iterator();
                    String key = null;
                    FileInputStream fi;
                    while(i.hasNext()) {
                        key = (String) i.next();
                        // A missing source throws FileNotFoundException, which abandons the whole
                        // zip with code 2.
                        fi = new FileInputStream(filePaths.get(key));
                        try {
                            zipFile.putNextEntry(new ZipEntry(key));
                            int count;
                            // Copies in 4 KB chunks until read returns -1 at end of file.
                            while (( count = fi.read(data, 0, BUFFER)) > 0) {
                                zipFile.write(data, 0, count);
                            }
                            zipFile.closeEntry();
                        } finally {
                            fi.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    createSyncFileResult = 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    createSyncFileResult = 2;
                }

                // Closing the zip, saving the SyncFile row and stamping SyncDate share one
                // transaction; if any step throws, setTransactionSuccessful is skipped,
                // endTransaction rolls back, and the zip file is deleted.
                if (createSyncFileResult != 2) {
                    mDbHelper.getDatabase().beginTransaction();
                    try {
                        zipFile.close();
                        File file = mContext.getFileStreamPath(zipFileName);

                        SyncFile syncFile = new SyncFile(mContext, mDbHelper);
                        syncFile.setCreatedDate(new Date());
                        syncFile.setFilePath(zipFileName);
                        // Read after close, so the size includes the zip's central directory; it
                        // is narrowed to int.
                        syncFile.setFileSize((int)file.length());
                        syncFile.setTransferredSize(0);
                        // Stored as the enum's ordinal, so reordering SyncStatus changes what
                        // saved rows mean.
                        syncFile.setStatus(SyncFile.SyncStatus.Initiate.ordinal());
                        syncFile.save();

                        String[] syncTables = new String[] {
                                "Update tblRecord SET SyncDate = ? WHERE SyncDate IS NULL",
                                "Update tblTrack SET SyncDate = ? WHERE SyncDate IS NULL",
                                "Update tblLocation SET SyncDate = ? WHERE SyncDate IS NULL",
                                "Update tblSample SET SyncDate = ? WHERE SyncDate IS NULL",
                                "Update tblAttachment SET SyncDate = ? WHERE SyncDate IS NULL",
                        };

                        for (String table : syncTables) {
                            // Each table's still-unsynced rows get the current time in the form
                            // ConvertDate produces.
                            mDbHelper.execute(table, nz.norberel.helpers.DbHelper.ConvertDate(new Date()));
                        }

                        mDbHelper.getDatabase().setTransactionSuccessful();
                    } catch (Exception ex) {
                        try {
                            File file = mContext.getFileStreamPath(zipFileName);
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        createSyncFileResult = 2;
                    }

                    mDbHelper.getDatabase().endTransaction();
                } else {
                    // On failure the raw output stream is closed and any partial zip is removed;
                    // errors during this cleanup are ignored.
                    try {
                        if (dest != null) {
                            dest.close();

                            File file = mContext.getFileStreamPath(zipFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            } else {
                // No table had rows with a null SyncDate, so no file is written.
                createSyncFileResult = 1;
            }

            return createSyncFileResult;
        }
    }
}
