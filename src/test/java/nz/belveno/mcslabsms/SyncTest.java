/*
 * Robolectric tests of the sync pipeline against a stub server. Unsynced rows and attachment files
 * are packed into a zip listed in the sync-file table, and syncing is refused while a track
 * records. The upload service sends pending zips, the user abbreviation is fetched for new
 * barcodes, and all tables are written to a JSON backup. Before each test a server starts with one
 * token mapped to the initials and an uploads folder; its address and token go into storage, where
 * the app reads them. The server is stopped after each test. Helpers write files, trigger a sync
 * and wait for its toast, add pending sync rows, and run the upload service to completion.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nz.belveno.mcslabsms.attachments.PictureAttachment;
import nz.belveno.mcslabsms.attachments.SoundAttachment;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.Track;
import nz.belveno.mcslabsms.sync.SyncFileService;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.SyncFile;
import nz.belveno.stub.BelvenoServer;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Helpers;
import nz.norberel.helpers.HttpHelpers;
import nz.norberel.helpers.Storage;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
    /**
     * Stub server for the current test, created fresh before each one.
     */
    private BelvenoServer mServer;
    /**
     * Folder where the stub server keeps files it receives.
     */
    private File mUploads;

    @Before
    public void startServer() throws IOException {
        mUploads = new File(mContext.getCacheDir(), "uploads");
        mServer = new BelvenoServer(0, Collections.singletonMap("token-1", "JD"), mUploads);
        // Stored under the key the sync service reads, so uploads and lookups reach the stub
        // server.
        Storage.set(SyncFileService.SERVER_ADDRESS, mServer.getAddress());
        // Token mapped to the initials on the stub server; requests carrying it are answered for
        // that user.
        Storage.set("token", "token-1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private static File file(File directory, String name) throws IOException {
        // Creates the folder if needed and writes the file's own name as its contents, so every
        // file is non-empty and different.
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    private SyncFileActivity sync(SyncFileActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.syncTracks);
        // Waits for any toast, so callers must reset the toasts before a repeat sync, or the old
        // toast would end the wait at once.
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void syncFileZipsNewRowsAndFilesOnce() throws IOException {
        Record record = new Record(mContext, mDb);
        record.setName("Harbour");
        Sample sample = new Sample(mContext, mDb);
        sample.setBarcode("S1");
        sample.save();
        record.addSample(sample);
        // The sound file is placed where attachments are stored, and the attachment's directory
        // and name point at it.
        File sound = file(new File(Helpers.getStoragePath(mContext) + "/Belveno/Audio/"), "rec1.3gp");
        SoundAttachment soundAttachment = new SoundAttachment(mContext, mDb);
        soundAttachment.setDirectory(sound.getParent() + "/");
        soundAttachment.setFileName(sound.getName());
        record.addAttachment(soundAttachment);
        PictureAttachment picture = new PictureAttachment(mContext, mDb);
        // The picture file is created at the path the attachment itself chooses, so the sync finds
        // it under the attachment's own name.
        file(picture.createAttachmentFile().getParentFile(), picture.GetName());
        record.addAttachment(picture);
        record.save();

        SyncFileActivity activity = sync(Robolectric.buildActivity(SyncFileActivity.class).setup().get());
        assertEquals("Sync file created", ShadowToast.getTextOfLatestToast());
        assertEquals(SyncFileService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        String name = mDb.getScalar("SELECT FilePath FROM tblSyncFile");
        // The zip name is 17 digits, an underscore and a suffix ending in .zip.
        assertTrue(name, name.matches("\\d{17}_.+\\.zip"));
        Set<String> entries = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(mContext.getFileStreamPath(name)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        // Exactly three entries: a copy of the database, the audio file and the image, each under
        // its own folder.
        assertEquals(new HashSet<>(Arrays.asList("/Database/MCSdb_v_2.db", "/Audio/rec1.3gp", "/Images/" + picture.GetName())), entries);
        // Every record and attachment has been marked as synced, so none is zipped again.
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblRecord WHERE SyncDate IS NULL"));
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblAttachment WHERE SyncDate IS NULL"));
        // The new zip appears once in the pending list.
        assertEquals(1, ((ListView) activity.findViewById(R.id.syncListView)).getAdapter().getCount());

        ShadowToast.reset();
        sync(activity);
        // With nothing new, no zip or table row is made, only a toast.
        assertEquals("Nothing to sync", ShadowToast.getTextOfLatestToast());
        assertEquals("1", mDb.getScalar("SELECT COUNT(*) FROM tblSyncFile"));

        // One new record is enough to produce a second zip with a different path. The first zip
        // stays on disk.
        new Record(mContext, mDb).save();
        ShadowToast.reset();
        sync(activity);
        assertEquals("2", mDb.getScalar("SELECT COUNT(DISTINCT FilePath) FROM tblSyncFile"));
        assertTrue(mContext.getFileStreamPath(name).exists());
    }

    @Test
    public void syncIsRefusedWhileATrackRecords() {
        // An active track makes the sync menu show a dialog instead of zipping.
        new Track(mContext).setActive();
        // Getting the ID leaves one unsynced record row, as the last assertion counts.
        new Record(mContext, mDb).getID();
        SyncFileActivity activity = Robolectric.buildActivity(SyncFileActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.syncTracks);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Nothing is zipped and the record stays unsynced.
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblSyncFile"));
        assertEquals("1", mDb.getScalar("SELECT COUNT(*) FROM tblRecord WHERE SyncDate IS NULL"));
    }

    private SyncFile pendingFile(String name) throws IOException {
        // Writes a zip in the app's files folder and saves a row with its name and size. The row
        // is read back by ID so the returned object holds what was stored.
        File zip = file(mContext.getFilesDir(), name);
        SyncFile syncFile = new SyncFile(mContext, mDb);
        syncFile.setFilePath(zip.getName());
        syncFile.setFileSize((int) zip.length());
        syncFile.save();
        return new SyncFile(mContext, mDb, syncFile.getID());
    }

    @Test
    public void aNewSyncFileSavedTwiceKeepsItsSecondSave() {
        SyncFile syncFile = new SyncFile(mContext, mDb);
        syncFile.setFilePath("202601011400_dev.zip");
        assertTrue(syncFile.save());
        syncFile.setStatus(2);
        // The second save of a new object must update the row saved first, so status 2 is read
        // back from that row.
        assertTrue(syncFile.save());
        assertEquals(2, new SyncFile(mContext, mDb, syncFile.getID()).getStatus());
    }

    private SyncFile upload(SyncFile syncFile) {
        // The activity is opened before the service runs so that its lists reflect the outcome.
        SyncFileActivity activity = Robolectric.buildActivity(SyncFileActivity.class).setup().get();
        SyncFileService service = Robolectric.buildService(SyncFileService.class).create().startCommand(0, 1).get();
        // The service stops itself when its work ends, which is the signal that the upload
        // finished.
        Idle.until(() -> shadowOf(service).isStoppedBySelf());
        ListView done = activity.findViewById(R.id.doneListView);
        ListView pending = activity.findViewById(R.id.syncListView);
        SyncFile result = new SyncFile(mContext, mDb, syncFile.getID());
        // Status 2 means done: the file then shows in the done list and no longer in the pending
        // list. Any other status means the reverse.
        assertEquals(result.getStatus() == 2 ? 1 : 0, done.getAdapter().getCount());
        assertEquals(result.getStatus() == 2 ? 0 : 1, pending.getAdapter().getCount());
        return result;
    }

    @Test
    public void uploadMarksTheFileDoneOnTheServer() throws Exception {
        SyncFile uploaded = upload(pendingFile("202601011200_dev.zip"));
        assertEquals(2, uploaded.getStatus());
        assertNotNull(uploaded.getSyncedDate());
        assertEquals(uploaded.getFileSize(), uploaded.getTransferredSize());
        // A finished upload deletes the local zip.
        assertFalse(mContext.getFileStreamPath("202601011200_dev.zip").exists());
        JSONObject answer = HttpHelpers.HttpGetJSON(mServer.getAddress() + "/SyncFileUpload.ashx?name=202601011200_dev.zip");
        assertTrue(HttpHelpers.Success(answer));
        // The server answers with the stored size. The cast to long matches how the JSON parser
        // returns whole numbers.
        assertEquals((long) uploaded.getFileSize(), ((JSONObject) HttpHelpers.Result(answer)).get("size"));
    }

    @Test
    public void failedUploadLeavesTheFilePending() throws Exception {
        // With the server stopped first, the upload cannot connect.
        mServer.stop();
        SyncFile pending = upload(pendingFile("202601011300_dev.zip"));
        assertEquals(0, pending.getStatus());
        assertNull(pending.getSyncedDate());
        // A failed upload keeps status 0, sets no sync date and leaves the zip for a later try.
        assertTrue(mContext.getFileStreamPath("202601011300_dev.zip").exists());
    }

    @Test
    public void newSampleIdTakesTheUsersAbbreviationFromTheServer() {
        // No abbreviation is stored by this class, so the screen asks the server, using the token,
        // for the user's initials.
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, new Intent().putExtra("Standalone", true)).setup().get();
        final EditText barcode = activity.findViewById(R.id.barcodeText);
        Idle.until(() -> barcode.getText().length() > 0);
        // A standalone sample has no site part, so the 12-digit stamp is followed directly by the
        // initials and counter.
        assertTrue(barcode.getText().toString(), barcode.getText().toString().matches("\\d{12}JD001"));
        // The fetched initials are kept in storage for later barcodes.
        assertEquals("JD", Storage.getString("ABBREV"));
    }

    @Test
    public void backupWritesEveryTableAsJson() throws Exception {
        Record record = new Record(mContext, mDb);
        record.setName("Harbour");
        record.save();
        // Opening this screen starts writing the backup file into the storage path.
        Robolectric.buildActivity(UploadDatabaseActivity.class).setup();
        File json = new File(Helpers.getStoragePath(mContext), "Data.json");
        // One-element holder, since the lambda cannot assign a local variable.
        JSONObject[] tables = new JSONObject[1];
        // Polls until the file exists and parses. A read or parse error means it is not fully
        // written yet, so the wait continues.
        Idle.until(() -> {
            try (FileReader reader = new FileReader(json)) {
                tables[0] = (JSONObject) new JSONParser().parse(reader);
                return true;
            } catch (IOException | org.json.simple.parser.ParseException e) {
                return false;
            }
        });
        // Each table becomes a key whose value is an array of row objects.
        assertTrue(tables[0].keySet().containsAll(Arrays.asList("tblRecord", "tblSample", "tblSite", "tblSyncFile")));
        assertEquals("Harbour", ((JSONObject) ((JSONArray) tables[0].get("tblRecord")).get(0)).get("Name"));
        // An empty table still appears, as an empty array.
        assertTrue(((JSONArray) tables[0].get("tblSample")).isEmpty());
    }
}
