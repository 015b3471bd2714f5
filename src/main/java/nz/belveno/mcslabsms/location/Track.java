/*
 * Represents one tblTrack row with an Active flag stored as 0 or 1. The one-argument constructor
 * inserts a fresh inactive row at once; the two-argument one attaches to a given id without
 * checking that it exists. isActive and setActive first create a row when the id is -1.
 * setActive(true) clears Active on every active row before setting this one, so as long as all
 * changes go through it, at most one track stays active.
 */
package nz.belveno.mcslabsms.location;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

public class Track {

    private DbHelper mDbHelper;
    /**
     * -1 until CreateRecord stores the inserted row id.
     */
    private long mTrackID = -1;

    public Track(Context ctx) {
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(ctx), false);
        CreateRecord();
    }

    public Track(Context ctx, long value) {
        mTrackID = value;
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(ctx), false);
    }

    public long getID() {
        return mTrackID;
    }

    /**
     * Returns whether this track is marked active; creates a record first if there is none.
     */
    public boolean isActive() {
        // A newly created row always starts with Active 0, so false is returned without querying.
        if (mTrackID == -1) {
            CreateRecord();
            return false;
        }

        String active = null;
        try {
            active = mDbHelper.getScalar("SELECT Active FROM tblTrack WHERE _id=?", String.valueOf(mTrackID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when Active reads back as exactly "1"; a null from a missing row or a failed
        // query gives false.
        return !(active == null || !active.equals("1"));

    }

    public void setActive() {
        setActive(true);
    }

    /**
     * Marks this track active (deactivating all other tracks) or inactive.
     */
    public void setActive(boolean value) {
        if (mTrackID == -1) {
            CreateRecord();
        }
        SQLiteUpdateStatement update = new SQLiteUpdateStatement();
        ContentValues trackValues = new ContentValues();
        trackValues.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
        // 0 is the default here, so setActive(false) writes only 0 to this row.
        trackValues.put("Active", 0);
        update.setTable("tblTrack");
        if (value) {//If user wants this group to be active
            //Delist all others
            trackValues.remove("Active");
            trackValues.put("Active", 0);
            update.setContentValues(trackValues);
            // The first update matches every row with Active=1, this one included, and takes no
            // arguments; the where clause and arguments are replaced below before the second
            // update.
            update.setWhereClause("Active=1");
            //Execute update
            mDbHelper.Execute(update);
            //List this
            trackValues.remove("Active");
            trackValues.put("Active", 1);
        }
        // For false this is the only update, marking this row inactive and refreshing UpdateDate.
        update.setWhereClause("_id=?");
        update.setArguments(String.valueOf(mTrackID));
        update.setContentValues(trackValues);
        mDbHelper.Execute(update);
    }

    public void setNotActive() {
        setActive(false);
    }

    /**
     * Creates a tblTrack record and keeps its id
     */
    public void CreateRecord() {
        SQLiteInsertStatement ret = new SQLiteInsertStatement();
        ret.setTable("tblTrack");
        ContentValues initialValues = new ContentValues();
        initialValues.put("StartDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
        initialValues.put("CreateDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
        initialValues.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance().getTime()));
        initialValues.put("Active", 0);
        ret.setContentValues(initialValues);
        // Each call inserts another row and replaces mTrackID, leaving any earlier row in the
        // table.
        mTrackID = mDbHelper.Execute(ret).getInsertedId();
    }
}
