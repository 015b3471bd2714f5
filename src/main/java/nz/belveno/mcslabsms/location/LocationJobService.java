/*
 * Records GPS fixes into the active track while running as a scheduled job, keeping a foreground
 * notification that shows progress. onStartJob takes a partial wake lock, registers for GPS status
 * and location updates from the best enabled fine-accuracy provider, opens the database and posts
 * the first notification. onLocationChanged then stores each fix against the active track's
 * location group and refreshes the notification counts. A static mStop flag set by stopRecording
 * is checked on the next fix; that fix deactivates the track and ends the job through finishJob,
 * which runs onStopJob to remove the listeners, close the database, cancel the notification and
 * release the wake lock.
 */
package nz.belveno.mcslabsms.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import nz.belveno.mcslabsms.NotificationBroadcastReceiver;
import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.RecordActivity;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.QueryBuilder;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

@SuppressLint("NewApi")
public class LocationJobService
        extends JobService
        implements LocationListener, GpsStatus.Listener
{
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * Set true in onStartJob and false in onStopJob; stopRecording raises the stop flag only while
     * it is true.
     */
    public static boolean isActive = false;
    public static Context ParentInstance;
    /**
     * Static, so a request made through the static stopRecording reaches the running instance; the
     * next onLocationChanged consumes it and clears it.
     */
    private static boolean mStop = false;
    /**
     * The running job instance, set in onStartJob and cleared in onStopJob, so getInstance returns
     * null between runs.
     */
    private static LocationJobService mInstance = null;
    /**
     * The scheduler's parameters for a running job; null when started as a service.
     */
    private JobParameters mParams = null;
    /**
     * Partial wake lock held from onStartJob until onStopJob releases it and sets it back to null.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private NotificationCompat.Builder mNotificationBuilder;
    private DbHelper mDbHelper;
    /**
     * Fixes handled by this instance, shown as the first number of the notification's "Recorded
     * x/y locations" text; it starts at zero for each new instance.
     */
    private long mCount = 0;
    /**
     * Id of the location group that the active track's fixes belong to; -1 means none is known
     * yet, and the first stored fix's own id then becomes the group.
     */
    private long mLocationGroup = -1;
    /**
     * A string resource id reused as the notification id, so the start, progress and cancel calls
     * all address one notification.
     */
    private static final int NOTIFICATION_ID = R.string.location_service_started;
    // called when the job starts
    @Override
    public boolean onStartJob(JobParameters params)
    {
        // Published before the provider check, so stopRecording and getInstance see this job as
        // running even when no provider is found below.
        isActive = true;
        mInstance = this;
        mParams = params;
        // Raises the priority of the thread running this callback, which for a JobService is the
        // main thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        // The null check keeps a second onStartJob on an instance that still holds the lock from
        // acquiring it again.
        if(mWakeLock == null)
        {
            //aquire a partial wake lock
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TrackerGPSWakeLock");
            mWakeLock.acquire();
        }
        // get location manager
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // listen for gps status changes
        locationManager.addGpsStatusListener(this);
        // create a builder
        mNotificationBuilder = new NotificationCompat.Builder(this);
        // get the notification manager
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // open the db
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);

        // get a list of all providers
        List<String> providers = locationManager.getAllProviders();
        // find the most accurate enabled provider
        Criteria criteria = new Criteria();
        // Passing true to getBestProvider below limits the choice to providers the user has
        // enabled, and gives null when none is.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        String locationProvider = locationManager.getBestProvider(criteria, true);

        // if there are location providers available and one is enabled
        if(providers != null && providers.size() > 0 && locationProvider != null)
        {
            // request location updates every 200 ms with no min distance
            locationManager.requestLocationUpdates(locationProvider, 200, 0, this);
            Log.i("LocationJobService", "Job Started");
            // The foreground notification is posted only when location updates were actually
            // requested.
            myNotification();
        }
        else
        {
            // Reached when the device reports no providers or none is enabled. No updates are
            // requested, and the job still returns true.
            Toast.makeText(this,
                    "GPS connect failed. Please check your GPS settings and re-connect.",
                    Toast.LENGTH_SHORT).show();
        }

        // Returning true tells the scheduler the work goes on after this callback; the job ends
        // through jobFinished in finishJob, or when the scheduler calls onStopJob.
        return true;
    }
    /**
     * Puts the service in the foreground with a "Waiting for GPS" notification. From Android O a
     * channel is required, so the channel is created on each call and a separate builder bound to
     * it is used. Earlier versions use mNotificationBuilder, which later progress updates also
     * use, and post with notify before startForeground.
     */
    private void myNotification()
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // The platform accepts a repeated createNotificationChannel with the same id, so
            // calling this more than once does not fail; IMPORTANCE_NONE is the lowest importance
            // level the platform defines.
            NotificationChannel channel =
                    new NotificationChannel("nz.belveno.mcslabsms",
                            "My Background Service",
                            NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilderOreo =
                    new NotificationCompat.Builder(this, "nz.belveno.mcslabsms");
            Notification notification =
                    notificationBuilderOreo.setOngoing(true).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Recording track").setContentText("Waiting for GPS")
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setCategory(Notification.CATEGORY_SERVICE).setOngoing(true).build();
            // Later notify calls use the same NOTIFICATION_ID, so they update this notification.
            startForeground(NOTIFICATION_ID, notification);
        }
        else
        {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The built notification is kept in mNotification so the field holds what was posted.
            mNotification = mNotificationBuilder.setContentTitle("Recording track")
                    .setContentText("Waiting for GPS").setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true).build();
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            // Same id as the notify call above, so startForeground takes over the notification
            // already posted instead of adding a second one.
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }
    // called when the job is stopped
    @Override
    public boolean onStopJob(JobParameters params)
    {
        // get the locationmanager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // stop listening to gps status changes
        locationManager.removeGpsStatusListener(this);
        // stop listening to location updates
        locationManager.removeUpdates(this);
        // close the db
        mDbHelper.close();
        // flag service stopped
        isActive = false;
        // Cleared so getInstance no longer returns a stopped job.
        mInstance = null;
        // clear the notification

        if(mNotificationManager != null)
        {
            // The manager is set in onStartJob, so it is null only when this instance never
            // started.
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        if(mWakeLock != null)
        {
            // Released once and then nulled, so a second onStopJob, for example from finishJob and
            // then the scheduler, does not release it again.
            mWakeLock.release();
            mWakeLock = null;
        }

        Log.i("LocationJobService", "Job Stopped");
        // Returning true asks the scheduler to reschedule the job under its backoff policy when
        // the system stops it.
        return true;
    }

    /**
     * Only sets a flag: the track is deactivated and the job ended by the next onLocationChanged,
     * so nothing happens until another fix arrives. When no job is active the call does nothing.
     */
    public static void stopRecording()
    {
        if(isActive)
        {
            mStop = true;
        }
    }

    /**
     * Returns null before onStartJob and after onStopJob.
     */
    public static LocationJobService getInstance(){ return mInstance; }

    /**
     * A scheduled job is not ended by stopSelf: release what onStartJob took and tell the
     * scheduler the work is done.
     */
    private void finishJob()
    {
        if(mParams != null)
        {
            // onStopJob is called directly because the scheduler does not call it after
            // jobFinished, and it does the listener, database, notification and wake-lock cleanup.
            onStopJob(mParams);
            // false tells the scheduler the work is complete and must not be rescheduled.
            jobFinished(mParams, false);
        }
    }

    /**
     * Handles each fix in order. A pending stop request wins. Otherwise there must be an active,
     * undeleted track with an undeleted record. The fix is then stored in the track's location
     * group and the notification refreshed with this run's count against the stored total.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onLocationChanged(Location location)
    {
        Log.i("LocationJobService", "Location Changed");

        // This update deactivates the active track only. mStop is reset after the stop, so one
        // request stops one run.
        if(mStop)
        {
            // stop recording (update the track to be inactive)
            SQLiteUpdateStatement sqliteUS = new SQLiteUpdateStatement();
            sqliteUS.setTable("tblTrack");
            ContentValues params = new ContentValues();
            params.put("UpdateDate", DataHelpers.dateNow());
            params.put("Active", 0);
            sqliteUS.setContentValues(params);
            // The where clause matches every row with Active=1 and binds no id.
            sqliteUS.setWhereClause("Active=1");
            mDbHelper.Execute(false, sqliteUS);
            // finishJob does nothing without job parameters, so stopSelf follows for the case
            // where the class runs as a plain service.
            finishJob();
            stopSelf();
            mStop = false;
            return;
        }
        // get the active tracks count
        String sActiveCount =
                mDbHelper.getScalar("SELECT COUNT(*) FROM tblTrack WHERE Active=1 AND DeleteDate IS NULL");
        // getScalar returns text, and NN rejects null and blank before Integer.valueOf. For
        // example "1" proceeds, while "0" or null falls to the else branch that ends the job.
        if(NN(sActiveCount) && Integer.valueOf(sActiveCount) != 0)
        {
            // Takes the first active row the query returns, then reads that track's stored group
            // and its undeleted record.
            String trackID = mDbHelper.getScalar("SELECT _id FROM tblTrack WHERE Active=1");
            String sLocationGroupID =
                    mDbHelper.getScalar("SELECT LocationGroupID FROM tblTrack WHERE _id=?", trackID);
            // No undeleted record for the track means recording for it ends: the track is made
            // inactive by its id and the job stops.
            String recordId =
                    mDbHelper.getScalar("SELECT _id FROM tblRecord WHERE TrackID=? AND DeleteDate IS NULL",
                            trackID);
            // if there is no record (track has been deleted)
            if(recordId == null)
            {
                // stop recording (update the track to be inactive)
                SQLiteUpdateStatement sqliteUS = new SQLiteUpdateStatement();
                sqliteUS.setTable("tblTrack");
                ContentValues params = new ContentValues();
                params.put("UpdateDate", DataHelpers.dateNow());
                params.put("Active", 0);
                sqliteUS.setContentValues(params);
                // setArguments binds trackID to the ? in the where clause set next.
                sqliteUS.setArguments(trackID);
                sqliteUS.setWhereClause("_id=?");
                mDbHelper.Execute(false, sqliteUS);
                finishJob();
                stopSelf();
                return;
            }

            // Restores the group from the track row, so a restarted instance continues the same
            // group; a null or blank column keeps the current value, -1 on a fresh instance.
            if(NN(sLocationGroupID))
            {
                mLocationGroup = Long.valueOf(sLocationGroupID);
            }

            if(trackID == null || trackID == "-1")
            {
                Log.w("LocationJobService", "No active tracks");
                finishJob();
                stopSelf();
            }
            else
            {
                // Built from the service, the database, the current group id and the fix; its
                // getGroupID result then replaces mLocationGroup.
                LocationWrapper locationWrapper =
                        new LocationWrapper(this, mDbHelper, mLocationGroup, location);
                mLocationGroup = locationWrapper.getGroupID();
                Log.w("LocationJobService",
                        "LocationJobServiceRecieved an location update LocationID(" +
                                locationWrapper.getID() + ")");
                // if the location has no group yet
                if(locationWrapper.getGroupID() == -1)
                {
                    // With no group yet, this fix's own id becomes the group id and is written to
                    // the track row, so later fixes and restarts reuse it. Example: a fix with id
                    // 42 and group -1 sets the track's LocationGroupID to 42.
                    mLocationGroup = locationWrapper.getID();
                    locationWrapper.setGroupID(mLocationGroup);
                    // set the LocationGroupID
                    SQLiteUpdateStatement sqliteUS = new SQLiteUpdateStatement();
                    sqliteUS.setTable("tblTrack");
                    ContentValues params = new ContentValues();
                    params.put("LocationGroupID", mLocationGroup);
                    sqliteUS.setContentValues(params);
                    sqliteUS.setArguments(trackID);
                    sqliteUS.setWhereClause("_id=?");
                    mDbHelper.Execute(false, sqliteUS);
                    Log.w("LocationJobService",
                            "LocationGroupID for TrackID(" + trackID +
                                    ") has been set to " + mLocationGroup);
                }

                // mCount counts only fixes seen by this instance, while count is every stored
                // location row in the group, so after a restart the text can read, for example,
                // "Recorded 3/120 locations".
                mCount++;
                String count = mDbHelper.getScalar(
                                "SELECT COUNT(_id) FROM tblLocation WHERE LocationGroupID=?",
                                String.valueOf(mLocationGroup));

                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(getApplication(), RecordActivity.class));
                Log.w("TRACK RECORDING", trackID);
                // The tap action opens RecordActivity on the track's record id in view mode.
                intent.putExtra("ID", recordId);
                intent.putExtra("VIEW", true);
                // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb, hence the version check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // The flags are distinct single bits, so adding them gives the same value as
                    // OR-ing them.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // FLAG_UPDATE_CURRENT keeps the matching PendingIntent but replaces its extras
                // with this record id.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(getApplication(), 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                Intent broadcastIntent = new Intent(this, NotificationBroadcastReceiver.class);
                broadcastIntent.setAction("CANCELTRACK");
                // Dismissing the notification sends CANCELTRACK to NotificationBroadcastReceiver;
                // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for it before creating a
                // new one.
                PendingIntent pendingCancelTrackIntent = PendingIntent
                        .getBroadcast(this, 0, broadcastIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                // Reuses mNotificationBuilder, so values set by earlier calls persist unless
                // overwritten here.
                mNotification = mNotificationBuilder.setContentTitle("Recording track")
                        .setContentText("Location service")
                        .setContentInfo("Recorded " + mCount + "/" + count + " locations")
                        .setSmallIcon(R.drawable.ic_launcher).setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(pendingCancelTrackIntent)
                        .build();
                // Posted under NOTIFICATION_ID, the id startForeground used.
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
            mDbHelper.close();
        }
        else
        {
            // No active, undeleted track: the job ends.
            Log.w("LocationJobService", "No active tracks");
            finishJob();
            stopSelf();
        }
    }

    /**
     * Shorthand used before parsing query results; it returns true only for a non-null string that
     * has a character other than whitespace.
     */
    public boolean NN(String str)
    {
        // Check to see if the string is not null or if the string
        // isn't all whitespace
        return IsNotNullOrWhiteSpace(str);
    }

    public boolean IsNotNullOrWhiteSpace(String str)
    {
        // null short-circuits before trim. Strings such as "" or "  " trim to length 0 and count
        // as blank.
        return (str != null && (str.trim().length() > 0));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Any status other than AVAILABLE, temporary unavailability included, shows the disconnect
        // toast.
        if(status != LocationProvider.AVAILABLE)
        {
            Toast.makeText(this, "GPS disconnected. " + "Waiting for re-connect.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Toast.makeText(this, "GPS Connected.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Toast.makeText(this, "GPS Disconnected. " + "Waiting for re-connect.",
                Toast.LENGTH_SHORT).show();
    }

    // gps status changed callback
    @Override public void onGpsStatusChanged(int event)
    {
        // if fix gps is stopped
        if(event == GpsStatus.GPS_EVENT_STOPPED)
        {
            // Only GPS_EVENT_STOPPED and GPS_EVENT_STARTED are acted on; other GPS status events
            // pass through with no effect.
            Toast.makeText(this, "GPS Disconnected. " + "Waiting re-connect.",
                    Toast.LENGTH_SHORT).show();
        }
        else if(event == GpsStatus.GPS_EVENT_STARTED) // if gps has been re-connected
        {
            Toast.makeText(this, "GPS Connected.", Toast.LENGTH_SHORT).show();
            // On reconnect the foreground notification is rebuilt, with tap and dismiss actions
            // pointing at the active track's record.
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent intent = new Intent();
            intent.setComponent(
                    new ComponentName(getApplication(), RecordActivity.class));


            // No active track means there is nothing to record, so the job ends instead of showing
            // the notification.
            String sTrackId = mDbHelper.getScalar(new QueryBuilder().select("_id").from("tblTrack").where("Active", "=1"));

            if (sTrackId == null)
            {
                finishJob();
                stopSelf();
                return;
            }

            String recordId = mDbHelper.getScalar("SELECT _id FROM tblRecord WHERE TrackID=?", sTrackId);

            Log.w("TRACK RECORDING",sTrackId);
            intent.putExtra("ID", recordId);
            intent.putExtra("VIEW", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent broadcastIntent = new Intent(this, NotificationBroadcastReceiver.class);
            broadcastIntent.setAction("CANCELTRACK");
            PendingIntent pendingCancelTrackIntent = PendingIntent.getBroadcast(this, 0,
                            broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Hands both intents to the overload, which replaces the "Waiting for GPS" text with
            // "Location service".
            myNotification(pendingIntent, pendingCancelTrackIntent);
        }
    }
    /**
     * Overload of myNotification that also attaches the tap and dismiss intents; the GPS reconnect
     * path calls it.
     */
    private void myNotification(PendingIntent pendingIntent,
                                PendingIntent pendingCancelTrackIntent)
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel channel =
                    new NotificationChannel("nz.belveno.mcslabsms",
                            "My Background Service",
                            NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilderOreo =
                    new NotificationCompat.Builder(this, "nz.belveno.mcslabsms");
            Notification notification =
                    notificationBuilderOreo.setOngoing(true).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Recording track")
                            .setContentText("Location service").setOngoing(true)
                            .setContentIntent(pendingIntent)
                            .setDeleteIntent(pendingCancelTrackIntent)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setCategory(Notification.CATEGORY_SERVICE).build();
            // startForeground with the same id again updates the existing foreground notification
            // in place.
            startForeground(NOTIFICATION_ID, notification);
        }
        else
        {
            mNotification = mNotificationBuilder.setContentTitle("Recording track")
                    .setContentText("Location service").setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true).setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingCancelTrackIntent).build();
            // On pre-O versions this reuses the shared builder, so the progress info set in
            // onLocationChanged stays on the rebuilt notification.
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }
}
