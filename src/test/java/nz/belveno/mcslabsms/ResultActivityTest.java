/*
 * Tests adding a result to a sample through ResultActivity, and what happens to GPS updates when
 * the screen is left early. The first test launches ResultActivity with the exact intent that
 * SampleActivity started for a result. It picks a species and life stage, fills the fields, feeds
 * in a simulated fix and accepts. The returned intent is handed back to SampleActivity, whose
 * accept must link the saved result through its ResultGroupID. The static fix helper builds the
 * Location values used here and by the elevation view test in MediaTest.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.Sample;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);

    /**
     * Builds a GPS fix with the given position and accuracy, a fixed altitude of 12 and the
     * current wall-clock and elapsed times, so the fix carries present-day timestamps.
     */
    static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(12);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void resultAddedFromASampleIsSavedWithItsFixAndGoesBackToIt() {
        // Two species rows: the second gets _id 2 on an empty table, which is why picking item 1
        // shows "Culex (2)" and stores SpeciesID 2.
        for (String name : new String[] {"Aedes notoscriptus", "Culex"}) {
            ContentValues values = new ContentValues();
            values.put("SpeciesName", name);
            mDb.getDatabase().insert("tblSpecies", null, values);
        }
        Sample sample = new Sample(mContext, mDb);
        sample.setBarcode("S1");
        sample.setHabitatCat(0);
        sample.save();
        SampleActivity sampleActivity = Robolectric.buildActivity(SampleActivity.class,
                new Intent().putExtra("ID", sample.getStringID())).setup().get();
        sampleActivity.findViewById(R.id.species).performClick();
        // The intent the sample screen started for a result is reused to build ResultActivity, so
        // the result screen gets the same extras a real launch would.
        ShadowActivity.IntentForResult start = shadowOf(sampleActivity).getNextStartedActivityForResult();

        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, start.intent).setup().get();
        activity.findViewById(R.id.species).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Culex (2)", ((Button) activity.findViewById(R.id.species)).getText().toString());
        activity.findViewById(R.id.lifeStage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) activity.findViewById(R.id.number)).setText("7");
        ((EditText) activity.findViewById(R.id.comments)).setText("in a bucket");
        // Idling lets the activity finish its start-up work on the main looper before a location
        // is simulated.
        ShadowLooper.idleMainLooper();
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(-36.85, 174.76, 5));
        ShadowLooper.idleMainLooper();
        // The expected label is computed with the same getAccuracyText call on an equal fix, so
        // the check does not depend on the text format.
        assertEquals("Accuracy: " + nz.belveno.mcslabsms.location.LocationWrapper.getAccuracyText(fix(-36.85, 174.76, 5)),
                ((TextView) activity.findViewById(R.id.locationAccuracy)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_accept);
        Intent result = shadowOf(activity).getResultIntent();
        String id = result.getStringExtra("ID");
        // Concatenating the columns checks all four in one query: species 2, life stage 1 from
        // item 1, number 7 and the comment.
        assertEquals("2|1|7|in a bucket", mDb.getScalar("SELECT SpeciesID || '|' || LifeStage || '|' || Number || '|' || Comments"
                + " FROM tblResult WHERE _id=?", id));
        assertEquals("-36.85", mDb.getScalar("SELECT l.Latitude FROM tblLocation l JOIN tblResult r ON r.LocationID = l._id WHERE r._id=?", id));

        // Handing the result intent back lets the sample screen attach the new result, and its
        // accept saves the sample so the join on ResultGroupID finds it.
        shadowOf(sampleActivity).receiveResult(start.intent, Activity.RESULT_OK, result);
        shadowOf(sampleActivity).clickMenuItem(R.id.menu_accept);
        assertEquals(id, mDb.getScalar("SELECT r._id FROM tblResult r JOIN tblSample s ON r.ResultGroupID = s.ResultGroupID WHERE s._id=?",
                sample.getStringID()));
    }

    @Test
    public void pausingWhileTheClientConnectsLeavesGpsOff() {
        // Pausing straight after resume, and then idling the looper, must leave no location update
        // listener registered.
        Robolectric.buildActivity(ResultActivity.class).create().start().resume().pause();
        ShadowLooper.idleMainLooper();
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
