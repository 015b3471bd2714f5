/*
 * Runs sync file uploads on one worker thread started from onStartCommand. The worker walks the
 * pending tblSyncFile rows, marks each in progress, posts it with the stored token and then
 * completes it or resets it. Listeners sit in a static list, so screens can follow progress
 * without binding, and they are called on the worker thread.
 */
package nz.belveno.mcslabsms.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.SyncFile;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Http;
import nz.norberel.helpers.Storage;

/**
 * Uploads the pending sync files, oldest first, on a thread of its own, keeping each file's
 * status (0 created, 1 in progress, 2 done), transferred size and synced date in tblSyncFile and
 * telling the listeners after each change. A failed upload leaves the file pending and ends the
 * run; the service stops when the run ends.
 */
public class SyncFileService extends Service {
    private static final String TAG = "SyncFileService";
    /** Storage key of the server's address, for example http://127.0.0.1:8080. */
    public static final String SERVER_ADDRESS = "ServerAddress";
    public static final String DEFAULT_SERVER_ADDRESS = "https://belveno.example";

    /**
     * CopyOnWriteArrayList lets the worker iterate while screens register or unregister on another
     * thread without a ConcurrentModificationException.
     */
    private static final List<SyncStatusUpdated> sListeners = new CopyOnWriteArrayList<>();
    /**
     * The current run's thread, kept so a second start request does not begin a parallel run.
     */
    private Thread mWorker;

    public interface SyncStatusUpdated {
        void onSyncStatusUpdated();
    }

    public static void registerListener(SyncStatusUpdated listener) {
        // The contains check stops a listener registered twice from being called twice per update.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegisterListener(SyncStatusUpdated listener) {
        sListeners.remove(listener);
    }

    /**
     * The upload and abbreviation server: the ServerAddress setting, else the default host.
     */
    public static String getServerAddress() {
        String address = Storage.getString(SERVER_ADDRESS);
        return address != null ? address : DEFAULT_SERVER_ADDRESS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a missing or finished worker is replaced, so start requests during a run are
        // ignored, not queued.
        if (mWorker == null || !mWorker.isAlive()) {
            mWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadPending();
                    stopSelf();
                }
            });
            mWorker.start();
        }
        // Not recreated after the process is killed; a row left at in progress is still picked up
        // next time, since the query ignores Status.
        return START_NOT_STICKY;
    }

    private void uploadPending() {
        DbHelper dbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
        // Pending means neither synced nor deleted; ordering by rowid gives insertion order,
        // oldest first.
        String[] ids = dbHelper.getColumn("SELECT _id FROM tblSyncFile WHERE SyncedDate IS NULL AND DeletedDate IS NULL ORDER BY rowid");
        for (String id : ids) {
            SyncFile syncFile = new SyncFile(this, dbHelper, id);
            // The in-progress status is saved and announced before the upload, so listeners can
            // show it while bytes are sent.
            syncFile.setStatus(SyncFile.SyncStatus.Progress.ordinal());
            syncFile.save();
            notifyListeners();
            boolean uploaded = upload(syncFile);
            if (uploaded) {
                syncFile.markCompleted();
            } else {
                // Back to Initiate so the row stays pending; with files A, B and C and B failing,
                // A is done, B returns to 0 and C is not tried in this run.
                syncFile.setStatus(SyncFile.SyncStatus.Initiate.ordinal());
                syncFile.save();
            }
            notifyListeners();
            if (!uploaded) {
                return;
            }
        }
    }

    /**
     * Posts the file to the server and counts the bytes sent; true when the server says success.
     */
    private boolean upload(SyncFile syncFile) {
        // getFileStreamPath resolves the stored name inside the app's private files directory.
        File file = getFileStreamPath(syncFile.getFilePath());
        try {
            URL url = new URL(getServerAddress() + "/SyncFileUpload.ashx?token=" + Http.Encode(Storage.getString("token"))
                    + "&name=" + Http.Encode(file.getName()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length streaming sends the body without buffering it all, and requires exactly
            // file.length() bytes to be written.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/zip");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                int sent = 0;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    sent += count;
                    // Updated after each chunk of up to 4096 bytes but not saved in this loop; a
                    // 10000-byte file sets 4096, 8192, then 10000.
                    syncFile.setTransferredSize(sent);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                // Reading the response completes the request; an HTTP error status makes
                // getInputStream throw IOException, which returns false below.
                return Http.Success((JSONObject) new JSONParser().parse(new InputStreamReader(in, "UTF-8")));
            }
        } catch (IOException | ParseException e) {
            // Any I/O or parse failure is logged and reported as false, so uploadPending resets
            // the file and ends the run.
            Log.e(TAG, "Upload of " + file.getName() + " failed", e);
            return false;
        }
    }

    private void notifyListeners() {
        for (SyncStatusUpdated listener : sListeners) {
            listener.onSyncStatusUpdated();
        }
    }
}
