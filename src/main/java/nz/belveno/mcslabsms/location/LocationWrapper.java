/*
 * Wraps one tblLocation row, keeping an Android Location alongside the row's id and group id, with
 * -1 meaning "none" for either id. The id-only constructor attaches to an existing row and reads
 * just its group id; the Location constructors insert a new row at once through CreateRecord.
 * getLocation returns the held Location or rebuilds one from the row's stored values, skipping
 * null or blank columns. Static helpers turn a Location into "latitude, longitude" text or an
 * accuracy rating, and DeleteLocation removes the row and resets all state.
 */
package nz.belveno.mcslabsms.location;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.Calendar;

import nz.renleto.datatable.DataTable;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

public class LocationWrapper {

    public Context mCtx;

    /**
     * Set only by the Location constructors and cleared by DeleteLocation; while it is null,
     * getLocation reads from the database instead.
     */
    private Location mLocation;
    private DbHelper mDbHelper;
    /**
     * Stays -1 until CreateRecord stores the inserted row id, and DeleteLocation sets it back to
     * -1.
     */
    private long mLocationID = -1;
    /**
     * Written into LocationGroupID by CreateRecord, so it must be set before that call.
     */
    private long mLocationGroupID = -1;

    /**
     * Attaches to an existing row: the id is kept as given and only the group id is read now,
     * while the Location itself is loaded lazily by getLocation.
     */
    public LocationWrapper(Context ctx, DbHelper dbHelper, long locationID) {
        mCtx = ctx;
        mLocationID = locationID;
        mDbHelper = dbHelper;
        String ret;
        // A failed query and a missing row both leave ret null, which maps to group -1;
        // Long.valueOf below still throws if the stored value is not a whole number.
        try {
            ret= mDbHelper.getScalar("SELECT LocationGroupID FROM tblLocation WHERE _id=?", String.valueOf(mLocationID));
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        if(ret == null){
            mLocationGroupID = -1;
        } else {
            mLocationGroupID = Long.valueOf(ret);
        }
    }

    /**
     * Assigns the group before CreateRecord so the new row is inserted with it.
     */
    public LocationWrapper(Context ctx, DbHelper dbHelper, long locationGroupID, Location location) {
        mCtx = ctx;
        mLocation = location;
        mLocationGroupID = locationGroupID;
        mDbHelper = dbHelper;
        CreateRecord();
    }

    /**
     * The group stays -1, so the inserted row gets LocationGroupID -1.
     */
    public LocationWrapper(Context ctx, DbHelper dbHelper, Location location) {
        mCtx = ctx;
        mLocation = location;
        mDbHelper = dbHelper;
        CreateRecord();
    }

    public long getID() {
        return mLocationID;
    }

    public long getGroupID() {
        return mLocationGroupID;
    }

    /**
     * The row is updated before the field changes, so the field follows what was sent to the
     * database.
     */
    public void setGroupID(long value) {
        //Update tblLocation
        SQLiteUpdateStatement update = new SQLiteUpdateStatement();
        update.setTable("tblLocation");
        ContentValues locationValues = new ContentValues();
        locationValues.put("LocationGroupID", String.valueOf(value));
        update.setContentValues(locationValues);
        update.setArguments(String.valueOf(mLocationID));
        update.setWhereClause("_id=?");
        mDbHelper.Execute(false, update);
        mLocationGroupID = value;
    }

    /**
     * Returns the held Location first; otherwise, for a known id, builds a new Location from the
     * row. The rebuilt object is not stored in mLocation, so every call queries again. Returns
     * null when the id is -1, the query throws, or no row matches.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Location getLocation(){
        if(mLocation != null) return mLocation;
        if(mLocationID != -1){
            //Get it from the database
            DataTable location;
            try {
                location = mDbHelper.getDataTable("SELECT  Accuracy, Altitude, Bearing, ElapsedRealtimeNanos, Latitude, Longitude, Speed, Time FROM tblLocation WHERE _id=?", String.valueOf(mLocationID));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Location ret = new Location("LocationService");
            if(location.moveToFirst()){

                //Accuracy
                if(!location.isNull(location.getColumnIndex("Accuracy"))){
                    // Each column is read as text and parsed; the isNull check plus NN leave
                    // missing or blank values at the Location's defaults, while non-numeric text
                    // makes Float.valueOf throw.
                    String accuracy = location.getString(location.getColumnIndex("Accuracy"));
                    if(NN(accuracy)) ret.setAccuracy(Float.valueOf(accuracy));
                }
                //Altitude
                if(!location.isNull(location.getColumnIndex("Altitude"))){
                    if(NN(location.getString(location.getColumnIndex("Altitude")))) ret.setAltitude(Double.valueOf(location.getString(location.getColumnIndex("Altitude"))));
                }

                //Bearing
                if(!location.isNull(location.getColumnIndex("Bearing"))){
                    String bearing = location.getString(location.getColumnIndex("Bearing"));

                    if(NN(bearing)) ret.setBearing(Float.valueOf(bearing));
                }
                //ElapsedRealtimeNanos - >= 17
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!location.isNull(location.getColumnIndex("ElapsedRealtimeNanos"))) {
                        String eln = location.getString(location.getColumnIndex("ElapsedRealtimeNanos"));
                        if (NN(eln)) ret.setElapsedRealtimeNanos(Long.valueOf(eln));
                    }
                }
                //Latitude
                if(!location.isNull(location.getColumnIndex("Latitude"))){
                    String latitude = location.getString(location.getColumnIndex("Latitude"));

                    if(NN(latitude)) ret.setLatitude(Double.valueOf(latitude));
                }
                //Longitude
                if(!location.isNull(location.getColumnIndex("Longitude"))){
                    String longitude = location.getString(location.getColumnIndex("Longitude"));

                    if(NN(longitude)) ret.setLongitude(Double.valueOf(longitude));
                }
                //Speed
                if(!location.isNull(location.getColumnIndex("Speed"))){
                    String speed = location.getString(location.getColumnIndex("Speed"));

                    if(NN(speed)) ret.setSpeed(Float.valueOf(speed));
                }
                //Time
                if(!location.isNull(location.getColumnIndex("Time"))){
                    String time = location.getString(location.getColumnIndex("Time"));

                    if(NN(time)) ret.setTime(Long.valueOf(time));
                }
                // Only the first row is read, which is the single row matching the _id lookup.
                return ret;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Gives "Unknown" when getLocation returns null, and may query the database to get the
        // text.
        return getLocationString(getLocation());
    }

    public String getAccuracyText() {
        return getAccuracyText(getLocation());
    }

    public static String getLocationString(Location loc) {
        if (loc == null) return "Unknown";
        return String.valueOf(loc.getLatitude()) + ", " + String.valueOf(loc.getLongitude());
    }

    /**
     * Bands are tested from smallest upward, so the first match wins: an accuracy of 7.5 fails the
     * checks for 1, 2 and 5 and returns "Great, under 10 meters", while exactly 500 falls through
     * to "Very poor".
     */
    public static String getAccuracyText(Location loc) {
        if (loc == null) return "Unknown";
        if (loc.getAccuracy() < 1) {
            return "Your GPS is extreme, You have the best accuracy you can have, under 1 meter";
        } else if (loc.getAccuracy() < 2) {
            return "Your GPS is amazing, under 2 meters";
        } else if (loc.getAccuracy() < 5) {
            return "Excellent, under 5 meters";
        } else if (loc.getAccuracy() < 10) {
            return "Great, under 10 meters";
        } else if (loc.getAccuracy() < 50) {
            return "Good, under 50 meters";
        } else if (loc.getAccuracy() < 100) {
            return "Okay, under 100 meters";
        } else if (loc.getAccuracy() < 500) {
            return "Poor, under 500 meters";
        } else {
            return "Very poor, over 500 meters";
        }
    }

    /**
     * Short alias used by getLocation's column checks.
     */
    public boolean NN(String s){
        return IsNotNullOrWhiteSpace(s);
    }
    public boolean IsNotNullOrWhiteSpace(String value) {
        // Whitespace-only input trims to length 0, so "  " gives false.
        return value != null && value.trim().length() > 0;
    }

    /**
     * Create a tblLocation record
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void CreateRecord() {
        if (mLocation != null) {

            SQLiteInsertStatement insertStatement = new SQLiteInsertStatement();
            insertStatement.setTable("tblLocation");
            ContentValues values = new ContentValues();
            values.put("Accuracy", mLocation.getAccuracy());
            values.put("Altitude", mLocation.getAltitude());
            values.put("Bearing", mLocation.getBearing());
            // Below API 17 the column is left out, so the row takes the table's default there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) values.put("ElapsedRealtimeNanos", mLocation.getElapsedRealtimeNanos());
            values.put("LocationGroupID", mLocationGroupID);
            values.put("Latitude", mLocation.getLatitude());
            values.put("Longitude", mLocation.getLongitude());
            values.put("Speed", mLocation.getSpeed());
            values.put("Time", mLocation.getTime());
            // CreateDate and UpdateDate come from separate Calendar calls, so they can differ
            // slightly.
            values.put("CreateDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
            values.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
            insertStatement.setContentValues(values);
            mLocationID = mDbHelper.Execute(false, insertStatement).getInsertedId();
        }
    }

    /**
     * Deletes by the current id, then clears the Location and both ids so later getLocation calls
     * return null.
     */
    public void DeleteLocation(){
        SQLiteDeleteStatement delete = new SQLiteDeleteStatement();
        delete.setTable("tblLocation");
        delete.setWhereClause("_id=?");
        delete.setArguments(String.valueOf(mLocationID));
        mDbHelper.Execute(delete);
        mLocation = null;
        mLocationGroupID = -1;
        mLocationID = -1;
    }
}
