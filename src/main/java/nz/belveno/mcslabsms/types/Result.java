/*
 * Wraps one row of tblResult, keyed by _id, and reads or writes its columns through QuickObject.
 * The constructor without an ID inserts a new row at once; the one with an ID only stores it.
 * Getters use the stored ID as it is, while every setter first inserts a row if the ID is still
 * -1, then writes its column with a fresh UpdateDate and reports whether any row changed. Deletion
 * is soft: DeleteResult stamps DeleteDate, which ResultGroup's listing then filters out.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class Result extends QuickObject
{
    /**
     * -1 means no row yet; createResultRecord replaces it with the inserted row's ID.
     */
    private long mResultID = -1;
    public Result(Context ctx, DbHelper dbHelper)
    {
        super(ctx, dbHelper);
        // Each object built this way adds a row to tblResult straight away, even if nothing is
        // ever set on it.
        mResultID = createResultRecord();
    }

    public Result(Context ctx, DbHelper dbHelper, long resultID)
    {
        super(ctx, dbHelper);
        mResultID = resultID;
    }

    public long getID()
    {
        // Lazily inserts a row, so asking for the ID of an unsaved result creates that row.
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }
        return mResultID;
    }

    public String getStringID()
    {
        return String.valueOf(getID());
    }

    public long getLong(String columnName)
    {
        // Reads with mResultID as stored; unlike the setters, the getters never create a row.
        return super.getLong("tblResult", columnName, "_id=?", String.valueOf(mResultID));
    }

    public int getInt(String columnName)
    {
        return super.getInt("tblResult", columnName, "_id=?", String.valueOf(mResultID));
    }

    public String get(String columnName) { return super.get("tblResult", columnName, "_id=?", String.valueOf(mResultID)); }

    public long getGroupID() { return getLong("ResultGroupID"); }
    public int getLifeStage() { return getInt("LifeStage"); }
    public String getNumber() { return get("Number"); }
    public long getSpeciesID() { return getLong("SpeciesID"); }
    public String getSpeciesText() { return get("SpeciesText"); }
    public String getComments() { return get("Comments"); }

    public LocationWrapper getLocation()
    {
        // A LocationID of -1 is the marker setLocation writes for null, so a null location
        // round-trips as null.
        long id = getLong("LocationID");
        if (id == -1)
        {
            return null;
        }
        else
        {
            return new LocationWrapper(getContext(), getDbHelper(), id);
        }
    }

    public boolean setLifeStage(int lifeStage)
    {
        // Every setter follows the same pattern: make sure a row exists, write one column plus
        // UpdateDate, and return true only when the update touched a row.
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("LifeStage", lifeStage);
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public boolean setNumber(String number)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("Number", number);
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public boolean setSpeciesID(long speciesID)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("SpeciesID", speciesID);
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public boolean setSpeciesText(String speciesText)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("SpeciesText", speciesText);
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public boolean setComments(String comments)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("Comments", comments);
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public boolean setLocation(LocationWrapper locationWrapper)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        if (locationWrapper != null)
        {
            cv.put("LocationID", locationWrapper.getID());
        }
        else
        {
            // -1 stands for no location; getLocation turns it back into null.
            cv.put("LocationID", -1);
        }
        cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public long getUserID() { return getLong("UserID"); }
    public User getUser()
    {
        long userID = getUserID();
        // A UserID of -1 gives a User built from the context alone rather than from an ID.
        if (userID == -1)
        {
            return new User(getContext());
        }
        else
        {
            return new User(getContext(), userID);
        }
    }

    /**
     * Protected, because ResultGroup.AddResult uses it to tie the result to its group.
     */
    protected boolean setGroupID(long resultGroupID)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        cv.put("ResultGroupID", resultGroupID);
        // Takes its timestamp from DataHelpers.dateNow, as setUser and createResultRecord do,
        // while the public setters use convertDate(Calendar.getInstance()).
        cv.put("UpdateDate", DataHelpers.dateNow());

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);

    }

    protected boolean setUser(User user)
    {
        if (mResultID == -1)
        {
            mResultID = createResultRecord();
        }

        ContentValues cv = new ContentValues();
        // A null user throws here; otherwise its ID is written as UserID.
        cv.put("UserID", user.getID());
        cv.put("UpdateDate", DataHelpers.dateNow());

        int rowsAffected = update("tblResult", cv, "_id=?", String.valueOf(mResultID));
        return (rowsAffected > 0);
    }

    public Date getCreateDate()
    {
        // Each date getter converts the stored text with DataHelpers.convertDate.
        return DataHelpers.convertDate(get("CreateDate"));
    }
    public Date getUpdateDate()
    {
        return DataHelpers.convertDate(get("UpdateDate"));
    }
    public Date getDeleteDate()
    {
        return DataHelpers.convertDate(get("DeleteDate"));
    }

    private long createResultRecord()
    {
        // One timestamp is used for both columns, so a new row's CreateDate and UpdateDate match.
        String createDate = DataHelpers.dateNow();

        ContentValues cv = new ContentValues();
        cv.put("CreateDate", createDate);
        cv.put("UpdateDate", createDate);

        // The value insert returns becomes the result's ID.
        return insert("tblResult", cv);

    }

    public void DeleteResult()
    {
        // With no row there is nothing to mark, so nothing is written and no row is created.
        if (mResultID == -1)
        {
            return;
        }
        ContentValues cv = new ContentValues();
        // Only DeleteDate changes; the row stays and its UpdateDate is left as it was.
        cv.put("DeleteDate", DataHelpers.dateNow());
        update("tblResult", cv, "_id=?", String.valueOf(mResultID));
    }
}
