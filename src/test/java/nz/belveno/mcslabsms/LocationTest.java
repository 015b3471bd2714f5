/*
 * Robolectric tests of location recording: RecordActivity's button starting and stopping the
 * foreground service, the scheduled job and its notification, the job's toast when location is
 * off, and LocationService. Fixes are fed through the shadow location manager and counted as
 * tblLocation rows joined to their track by LocationGroupID. Each test makes its own records and
 * tracks in the app database, and two of them check that stopping leaves an earlier track's
 * UpdateDate unchanged.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.LocationForegroundService;
import nz.belveno.mcslabsms.location.LocationJobService;
import nz.belveno.mcslabsms.location.LocationService;
import nz.belveno.mcslabsms.location.Track;
import nz.belveno.mcslabsms.types.Condition;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Site;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
    private final LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Advances the main looper's clock by six seconds before each fix so fixes arrive spaced in
     * time, then idles again to run the callbacks the simulated fix posted; longitude stays at
     * 174.7.
     */
    private void fixes(double... latitudes) {
        for (double latitude : latitudes) {
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            shadowOf(mLocationManager).simulateLocation(ResultActivityTest.fix(latitude, 174.7, 4));
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The count comes back as text, "0" when the track has no locations.
     */
    private String stored(long trackID) {
        return mDb.getScalar("SELECT COUNT(*) FROM tblLocation l JOIN tblTrack t ON l.LocationGroupID = t.LocationGroupID WHERE t._id=?",
                String.valueOf(trackID));
    }

    /** A record whose track is active, as RecordActivity leaves it when recording starts. */
    private Track recordingTrack() {
        Track track = new Track(mContext);
        Record record = new Record(mContext, mDb);
        record.setTrack(track);
        record.save();
        // The track is marked active only after the record that holds it has been saved.
        track.setActive();
        return track;
    }

    @Test
    public void recordActivityRecordsATrackThroughTheForegroundService() {
        Record record = new Record(mContext, mDb);
        record.setSite(new Site(mContext, mDb, RecordActivityTest.site(mDb, 3, "Wharf", "North")));
        record.setConditions(Condition.Good);
        record.save();
        // The record id is passed as a string extra named ID.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("ID", String.valueOf(record.getID()))).setup().get();
        Button trackButton = activity.findViewById(R.id.locationButton);

        trackButton.performClick();
        assertEquals("Stop recording location", trackButton.getText().toString());
        // Robolectric only records the start request, so the service is built from the captured
        // intent and driven through create and startCommand by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationForegroundService> service = Robolectric.buildService(LocationForegroundService.class, started)
                .create().startCommand(0, 1);
        assertTrue(LocationForegroundService.isActive);
        // The record had no track before the click, so its TrackID is read back from the row.
        long trackID = Long.parseLong(mDb.getScalar("SELECT TrackID FROM tblRecord WHERE _id=?", String.valueOf(record.getID())));
        assertTrue(new Track(mContext, trackID).isActive());

        fixes(-36.80, -36.81, -36.82);
        assertEquals("3", stored(trackID));
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.location_service_started; after three
        // fixes its content info is expected to read 3/3.
        Notification notification = shadowOf(notifications).getNotification(R.string.location_service_started);
        assertEquals("Recorded 3/3 locations", shadowOf(notification).getContentInfo().toString());

        trackButton.performClick();
        // The stop is likewise only recorded, so the test destroys the service itself before
        // checking the flag and the track.
        assertEquals(LocationForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(LocationForegroundService.isActive);
        assertFalse(new Track(mContext, trackID).isActive());
        assertEquals("Start recording location", trackButton.getText().toString());
    }

    /** An earlier track, recorded and stopped on 1 Jan 2020. */
    private Track earlierTrack() {
        Track track = new Track(mContext);
        // A fixed past UpdateDate lets later checks show that stopping the active track leaves
        // this one untouched.
        mDb.execute("UPDATE tblTrack SET UpdateDate='01-01-2020 10:00:00' WHERE _id=?", track.getID());
        return track;
    }

    /**
     * Static so other tests can switch location off too; disables every provider the location
     * manager reports.
     */
    static void switchOffLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
    }

    @Test
    public void dismissingTheNotificationStopsTheScheduledJob() throws PendingIntent.CanceledException {
        Track earlier = earlierTrack();
        Track track = recordingTrack();
        LocationJobService job = Robolectric.buildService(LocationJobService.class).create().get();
        // The job is started directly with null parameters rather than through a scheduler.
        job.onStartJob(null);
        fixes(-36.80);
        assertEquals("1", stored(track.getID()));

        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the delete intent acts as the user dismissing the notification; the idle
        // delivers it.
        shadowOf(notifications).getNotification(R.string.location_service_started).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        // This fix comes after the dismissal and must not be stored: the count stays 1, the track
        // is inactive and the service has called stopSelf.
        fixes(-36.81);
        assertFalse(track.isActive());
        assertTrue(shadowOf(job).isStoppedBySelf());
        assertEquals("1", stored(track.getID()));
        assertEquals("01-01-2020 10:00:00", mDb.getScalar("SELECT UpdateDate FROM tblTrack WHERE _id=?", String.valueOf(earlier.getID())));
        job.onStopJob(null);
    }

    @Test
    public void jobWithLocationSwitchedOffShowsTheFailureToast() {
        switchOffLocation(mContext);
        LocationJobService job = Robolectric.buildService(LocationJobService.class).create().get();
        job.onStartJob(null);
        // With every provider off, starting the job is expected to show this toast.
        assertEquals("GPS connect failed. Please check your GPS settings and re-connect.", ShadowToast.getTextOfLatestToast());
        job.onStopJob(null);
    }

    @Test
    public void locationServiceStoresFixesThroughThePlayServicesStandIn() {
        Track earlier = earlierTrack();
        Track track = recordingTrack();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // Creating the service is enough to set isActive; the idle runs any work it posted before
        // fixes are sent.
        assertTrue(LocationService.isActive);
        ShadowLooper.idleMainLooper();
        fixes(-36.80, -36.81);
        assertEquals("2", stored(track.getID()));
        // stopRecording is called on the class, not the controller; after the next fix the track
        // must be inactive and the earlier track unchanged.
        LocationService.stopRecording();
        fixes(-36.82);
        assertFalse(track.isActive());
        assertEquals("01-01-2020 10:00:00", mDb.getScalar("SELECT UpdateDate FROM tblTrack WHERE _id=?", String.valueOf(earlier.getID())));
        service.destroy();
        assertFalse(LocationService.isActive);
    }
}
