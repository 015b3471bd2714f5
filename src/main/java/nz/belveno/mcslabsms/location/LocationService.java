/*
 * Records location fixes into the active track as a started Service, getting them from the Google
 * Play services LocationClient. onCreate connects the client and opens the database. onConnected
 * requests high-accuracy updates every 5 s, at most every 1 s, then posts a dismissible
 * notification linked to the active track's record, or stops when there is no active track. Each
 * fix in onLocationChanged is stored in the track's location group, and a stop flag set by
 * stopRecording deactivates the track on the next fix. onDestroy removes updates, disconnects,
 * cancels the notification and closes the database.
 */
package nz.belveno.mcslabsms.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import nz.belveno.mcslabsms.NotificationBroadcastReceiver;
import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.RecordActivity;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.QueryBuilder;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

public class LocationService extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 × 5 = 5000 ms, the preferred gap between fixes.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * 1000 × 1 = 1000 ms, the shortest gap accepted when fixes are available sooner.
     */
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    private static LocationService mInstance = null;
    public static boolean isActive = false;
    /**
     * Static, so stopRecording can signal the running instance; the next onLocationChanged
     * consumes it and clears it.
     */
    private static boolean mStop = false;
    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private NotificationCompat.Builder mNotificationBuilder;
    private DbHelper mDbHelper;
    private long mCount = 0;
    /**
     * -1 until a group id is known, either from the track row or from the first stored fix.
     */
    private long mLocationGroup = -1;
    private static final int NOTIFICATION_ID = R.string.location_service_started;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        isActive = true;
        mInstance = this;
        // This service supplies the connection and failure callbacks, so onConnected or
        // onConnectionFailed follows the connect call.
        mLocationClient = new LocationClient(this, this, this);
        mLocationClient.connect();
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onConnected(Bundle dataBundle)
    {
        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // Updates are requested before the active-track check below; if that check stops the
        // service, onDestroy removes them.
        mLocationClient.requestLocationUpdates(mLocationRequest, this);

        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getApplication(), RecordActivity.class));

        String sTrackId = mDbHelper.getScalar(new QueryBuilder().select("_id").from("tblTrack").where("Active", "=1"));

        // No active track: stop at once, and onDestroy undoes the request made above.
        if (sTrackId == null)
        {
            stopSelf();
            return;
        }

        String recordId = mDbHelper.getScalar("SELECT _id FROM tblRecord WHERE TrackID=?", sTrackId);

        Log.w("TRACK RECORDING",sTrackId);
        intent.putExtra("ID", recordId);
        intent.putExtra("VIEW", true);

        // CLEAR_TASK needs Honeycomb, which the TargetApi annotation on this method declares.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent broadcastIntent = new Intent(this, NotificationBroadcastReceiver.class);
        broadcastIntent.setAction("CANCELTRACK");
        PendingIntent pendingCancelTrackIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The builder is created here and reused by onLocationChanged for every progress update.
        mNotificationBuilder = new NotificationCompat.Builder(this);

        // Not ongoing, so the user can dismiss it, which fires the CANCELTRACK broadcast set as
        // the delete intent.
        mNotification = mNotificationBuilder
                .setContentTitle("Recording track")
                .setContentText("Location service")
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingCancelTrackIntent)
                .build();

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void onDisconnected()
    {
        Toast.makeText(this, "Disconnected. " + "Please re-connect.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Fix delivery is stopped before the client disconnects.
        mLocationClient.removeLocationUpdates(this);
        mLocationClient.disconnect();

        // The manager is null when onConnected never ran.
        if(mNotificationManager != null)
        {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        mDbHelper.close();
        isActive = false;
        mInstance = null;

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) { stopSelf(); }

    /**
     * Sets the flag only while a service is active; the stop itself happens on the next fix.
     */
    public static void stopRecording()
    {
        if(isActive)
        {
            mStop = true;
        }
    }

    /**
     * Returns null when no service is running.
     */
    public static LocationService getInstance(){ return mInstance; }

    /**
     * A stop request deactivates every active track. A missing or deleted record deactivates this
     * track. Otherwise the fix joins the track's location group and the notification shows this
     * run's count against the stored total.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onLocationChanged(Location location)
    {
        // This update deactivates the active track only. mStop is reset after stopSelf, so one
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
            // Matches every row with Active=1; no id is bound.
            sqliteUS.setWhereClause("Active=1");
            mDbHelper.Execute(false, sqliteUS);
            stopSelf();
            mStop = false;
            return;
        }


        // get the active tracks count
        String sActiveCount =
                mDbHelper.getScalar("SELECT COUNT(*) FROM tblTrack WHERE Active=1 AND DeleteDate IS NULL");
        // Only a non-blank count other than zero continues; "0" or null ends the service.
        if(NN(sActiveCount) && Integer.valueOf(sActiveCount) != 0)
        {
            String trackID = mDbHelper.getScalar("SELECT _id FROM tblTrack WHERE Active=1");
            String sLocationGroupID =
                    mDbHelper.getScalar("SELECT LocationGroupID FROM tblTrack WHERE _id=?", trackID);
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
                sqliteUS.setArguments(trackID);
                sqliteUS.setWhereClause("_id=?");
                mDbHelper.Execute(false, sqliteUS);
                stopSelf();
                return;
            }

            // Picks up the group stored on the track, so a restarted service appends fixes to the
            // same group.
            if(NN(sLocationGroupID))
            {
                mLocationGroup = Long.valueOf(sLocationGroupID);
            }

            if(trackID == null || trackID == "-1")
            {
                Log.w("LocationService", "No active tracks");
                stopSelf();
            }
            else
            {
                LocationWrapper locationWrapper =
                        new LocationWrapper(this, mDbHelper, mLocationGroup, location);
                mLocationGroup = locationWrapper.getGroupID();
                Log.w("LocationService",
                        "LocationServiceRecieved an location update LocationID(" +
                                locationWrapper.getID() + ")");
                // if the location has no group yet
                if(locationWrapper.getGroupID() == -1)
                {
                    // First fix of a new group: its own id becomes the group id and is saved on
                    // the track row.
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
                    Log.w("LocationService",
                            "LocationGroupID for TrackID(" + trackID +
                                    ") has been set to " + mLocationGroup);
                }

                // Counts fixes for this instance only, shown against the stored row total for the
                // group.
                mCount++;
                String count =
                        mDbHelper.getScalar("SELECT COUNT(_id) FROM tblLocation WHERE LocationGroupID=?",
                                String.valueOf(mLocationGroup));

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getApplication(), RecordActivity.class));
                Log.w("TRACK RECORDING",trackID);
                intent.putExtra("ID", recordId);
                intent.putExtra("VIEW", true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                PendingIntent
                        pendingIntent = PendingIntent
                        .getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent broadcastIntent = new Intent(this, NotificationBroadcastReceiver.class);
                broadcastIntent.setAction("CANCELTRACK");
                PendingIntent
                        pendingCancelTrackIntent = PendingIntent
                        .getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                mNotification = mNotificationBuilder.setContentTitle("Recording track")
                        .setContentText("Location service")
                        .setContentInfo("Recorded " + mCount + "/" + count + " locations")
                        .setSmallIcon(R.drawable.ic_launcher).setOngoing(false)
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(pendingCancelTrackIntent)
                        .build();
                // Posted under the same id as the notification from onConnected, so it replaces
                // that one.
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
            mDbHelper.close();
        }
        else
        {
            Log.w("LocationService", "No active tracks");
            stopSelf();
        }
    }

    /**
     * Used before parsing query results; it returns true only for non-null, non-blank text.
     */
    public boolean NN(String str)
    {
        // Check to see if the string is not null or if the string
        // isn't all whitespace
        return IsNotNullOrWhiteSpace(str);
    }

    public boolean IsNotNullOrWhiteSpace(String str)
    {
        // null short-circuits before trim, and whitespace-only text trims to length 0.
        return (str != null && (str.trim().length() > 0));
    }
}
