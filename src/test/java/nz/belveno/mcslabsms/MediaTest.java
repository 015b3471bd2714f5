/*
 * Robolectric tests drive the record screen's sound, picture and video buttons, the audio
 * recorder, the map's elevation view and three custom views. They check both what the screens show
 * and the rows left in tblAttachment. Every test shares the application context and one DbHelper,
 * and reads stored values back with getScalar instead of through the activities. The camera tests
 * call cameraApp first, then build RecordActivity, click a button, take the intent it started for
 * a result and hand a result back with receiveResult. The static rows helper is also used by
 * RecordActivityTest to pick list rows by view class.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.belveno.mcslabsms.attachments.AttachmentView;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.ElevationView;
import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.belveno.mcslabsms.location.Track;
import nz.belveno.mcslabsms.types.CustomMapMarker;
import nz.belveno.mcslabsms.types.GalleryView;
import nz.belveno.mcslabsms.types.IconView;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The same helper the tests query directly, so assertions see the rows the activities wrote
     * without going through any screen.
     */
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);

    /** The device's media provider, which turns the camera's file output into a content uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Ignores method, arg and extras and returns one fixed content uri under EXTRA_STREAM, so
         * any call made on the media authority gets the same answer.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true reports the provider as started, so resolver calls against
         * MediaStore.AUTHORITY are routed here.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries return no cursor and the insert, delete and update methods below change
            // nothing, so nothing the record screen sends to the media authority is stored.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Takes the newest picture row (TypeID 2, highest _id) and wraps its stored path. getScalar
     * gives null when there is no such row, and new File(null) then throws NullPointerException,
     * so call this only after the picture button has been clicked.
     */
    private File pictureFile() {
        return new File(mDb.getScalar("SELECT AttachmentData1 FROM tblAttachment WHERE TypeID=2 ORDER BY _id DESC"));
    }

    private void cameraApp(String action) {
        // Registers the stub provider under the real media authority so calls to that authority
        // resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A fake activity entry is registered for the action, so the package manager resolves the
        // capture intent to an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera";
        info.activityInfo.name = "Camera";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** The rows of one of a screen's lists, without the separators between them. */
    static <T> List<T> rows(Activity activity, int listId, Class<T> type) {
        LinearLayout list = activity.findViewById(listId);
        List<T> views = new ArrayList<>();
        // Children that are not of the requested class, such as separators, are skipped, and the
        // rows keep their on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                views.add(type.cast(list.getChildAt(i)));
            }
        }
        return views;
    }

    private static List<AttachmentView> listed(Activity activity) {
        return rows(activity, R.id.attachmentList, AttachmentView.class);
    }

    /**
     * Clicks the button and returns the next intent the activity started for a result, or null
     * when the click started none.
     */
    private static ShadowActivity.IntentForResult click(RecordActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void soundPictureAndVideoAreAttachedListedOpenedAndDeleted() {
        // Both capture actions need a resolving activity before the screen is built, because the
        // picture and video buttons start those intents.
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();

        ShadowActivity.IntentForResult sound = click(activity, R.id.soundButton);
        assertEquals(AudioActivity.class.getName(), sound.intent.getComponent().getClassName());
        // The reply carries the same DirectoryName and FileName extras that AudioActivity returns,
        // so the record joins them into the sound file's path.
        shadowOf(activity).receiveResult(sound.intent, Activity.RESULT_OK,
                new Intent().putExtra("DirectoryName", "/sdcard/Belveno/Audio/").putExtra("FileName", "rec1.3gp"));

        ShadowActivity.IntentForResult picture = click(activity, R.id.pictureButton);
        // The picture row and its file already exist when the button is clicked, before any result
        // comes back.
        assertTrue(pictureFile().isFile());
        // No data is sent back for the picture, because its path was stored when the button was
        // clicked.
        shadowOf(activity).receiveResult(picture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult video = click(activity, R.id.videoButton);
        // For video the result's data uri is what gets stored, and its last segment, 7, becomes
        // the listed name checked below.
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/7")));

        List<AttachmentView> views = listed(activity);
        assertEquals(3, views.size());
        // Reads the first row of tblRecord, which is the record this test created.
        String group = mDb.getScalar("SELECT AttachmentGroupID FROM tblRecord");
        // TypeID 1 is left out because it holds the notes row (see RecordActivityTest). The
        // sorted, comma-joined types must then be exactly one sound, one picture and one video.
        assertEquals("2,3,4", mDb.getScalar("SELECT group_concat(TypeID) FROM (SELECT TypeID FROM tblAttachment"
                + " WHERE AttachmentGroupID=? AND TypeID > 1 ORDER BY TypeID)", group));

        AttachmentView soundView = null;
        AttachmentView pictureView = null;
        AttachmentView videoView = null;
        // Rows are matched by their type label. A label that matches none of these leaves its
        // variable null, and the clicks below would then throw.
        for (AttachmentView view : views) {
            String type = ((TextView) view.findViewById(R.id.attachmentType)).getText().toString();
            if (type.equals("Sound attachment")) {
                soundView = view;
            } else if (type.equals("Picture attachment")) {
                pictureView = view;
            } else if (type.equals("Video attachment")) {
                videoView = view;
            }
        }
        assertEquals("7", ((TextView) videoView.findViewById(R.id.attachmentName)).getText().toString());
        videoView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content://media/video/7", play.getDataString());
        // The sound row opens the path built from the two extras: "/sdcard/Belveno/Audio/" plus
        // "rec1.3gp" gives "/sdcard/Belveno/Audio/rec1.3gp".
        soundView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertEquals("/sdcard/Belveno/Audio/rec1.3gp", open.getData().getPath());

        pictureView.findViewById(R.id.deleteSample).performClick();
        // Confirms the delete prompt. Idling the main looper lets any work the confirmation posts
        // run before the list and the table are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, listed(activity).size());
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblAttachment WHERE TypeID=2"));
    }

    @Test
    public void cancelledPictureLeavesNoRowAndNoFile() {
        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ShadowActivity.IntentForResult picture = click(activity, R.id.pictureButton);
        // The path must be read before the result arrives, because the cancelled capture removes
        // the row that holds it.
        File file = pictureFile();
        shadowOf(activity).receiveResult(picture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(file.exists());
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblAttachment WHERE TypeID=2"));
        assertTrue(listed(activity).isEmpty());
    }

    @Test
    public void audioActivityReturnsItsRecording() {
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        // The first click starts recording and relabels the button. The second click stops it and
        // ends the activity with the recording's location as extras.
        activity.findViewById(R.id.recordButton).performClick();
        assertEquals("Stop recording", ((TextView) activity.findViewById(R.id.recordButton)).getText().toString());
        activity.findViewById(R.id.recordButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("DirectoryName").endsWith("/Belveno/Audio/"));
        assertTrue(result.getStringExtra("FileName").endsWith(".3gp"));
    }

    @Test
    public void mapActivityShowsTheTracksStoredFixes() {
        Track track = new Track(mContext);
        // A group ID of -1 is passed for the first fix, then the fix is made head of its own group
        // by giving it its own ID. The second fix joins that group through first.getID().
        LocationWrapper first = new LocationWrapper(mContext, mDb, -1, ResultActivityTest.fix(-36.80, 174.7, 4));
        first.setGroupID(first.getID());
        Location higher = ResultActivityTest.fix(-36.81, 174.7, 4);
        higher.setAltitude(40);
        new LocationWrapper(mContext, mDb, first.getID(), higher);
        // The track is tied to the fixes by setting its LocationGroupID directly in SQL.
        mDb.execute("UPDATE tblTrack SET LocationGroupID=? WHERE _id=?", first.getID(), track.getID());

        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("TrackID", track.getID())).setup().get();
        ElevationView view = activity.findViewById(R.id.elevationView);
        // A one-element array lets the anonymous listener record the callback from inside its
        // body.
        final boolean[] loaded = {false};
        view.setOnEventListener(new ElevationView.OnEventListener() {
            @Override
            public void onMarkerMoved(int position1, int position2) {
            }

            @Override
            public void onFinishedLoading() {
                loaded[0] = true;
            }
        });
        final List<float[]> lines = new ArrayList<>();
        // A canvas 1 pixel wide and 100 high that records every drawLine call instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public int getWidth() {
                return 1;
            }

            @Override
            public int getHeight() {
                return 100;
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(new float[] {startX, startY, stopX, stopY});
            }
        };
        view.onDraw(canvas);
        assertTrue(loaded[0]);
        // Two fixes at altitudes 12 and 40 are expected to give a first segment from (0.5, 100) to
        // (1, 0): bottom edge to top edge across the second half of the 1-pixel width.
        assertArrayEquals(new float[] {0.5f, 100, 1, 0}, lines.get(0), 0.001f);

        // 300 copies of the same fix; the touch down at x 1, y 50 must leave the first marker at
        // index 0.
        Location[] longTrack = new Location[300];
        for (int i = 0; i < longTrack.length; i++) {
            longTrack[i] = higher;
        }
        view.setLocations(longTrack);
        view.onDraw(canvas);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 50, 0));
        assertEquals(0, view.getMarker1());
    }

    @Test
    public void customViewsBuildAndDraw() throws IOException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        IconView icon = new IconView(mContext);
        assertNotNull(icon.getTypeface());
        icon.draw(canvas);
        CustomMapMarker marker = new CustomMapMarker(mContext);
        assertEquals(2, marker.getChildCount());
        marker.draw(canvas);

        // Writes a real 400 by 300 PNG so the gallery has a decodable file next to a path that
        // does not exist.
        File image = new File(mContext.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryView gallery = new GalleryView(mContext);
        gallery.addPaths(new String[] {image.getPath(), new File(mContext.getFilesDir(), "missing.png").getPath()});
        LinearLayout strip = (LinearLayout) gallery.getChildAt(0);
        // The missing file still gets a child in the strip, so both paths are counted.
        assertEquals(2, strip.getChildCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap();
        // The thumbnail must be narrower than the 400-pixel source.
        assertTrue(thumb.getWidth() < 400);
        // Clicking the second thumbnail is expected to move the gallery's position to index 1.
        strip.getChildAt(1).performClick();
        assertEquals(1, gallery.getPostion());
        gallery.draw(canvas);
    }
}
