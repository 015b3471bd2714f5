/*
 * Groups tblResult rows by their ResultGroupID column and lists, counts, detaches or soft-deletes
 * them. The group ID starts at -1 unless one is given, and AddResult takes the first added
 * result's ID as the group ID when none is set. getResults reads fresh from the database on each
 * call and returns only rows that are neither deleted nor synced, newest first.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class ResultGroup extends QuickObject
{
    /**
     * Filled by AddResult and keyed by the result's ID as text; the listing methods query the
     * database instead.
     */
    private HashMap<String, Result> mResults = new HashMap<>();

    private long mResultGroupID = -1;

    public ResultGroup(Context ctx, DbHelper db)
    {
        super(ctx, db);
    }

    public ResultGroup(Context ctx, DbHelper dbHelper, long resultGroupID)
    {
        this(ctx, dbHelper);
        mResultGroupID = resultGroupID;
    }

    public void AddResult(Result result)
    {
        // Example: a new group given a result with ID 42 becomes group 42, and that result's
        // ResultGroupID is set to 42.
        if (mResultGroupID == -1)
        {
            mResultGroupID = result.getID();
        }

        // set the result group on the result
        result.setGroupID(mResultGroupID);
        Log.w("Result Group", "Result Group set to " + result.getGroupID());

        mResults.put(result.getStringID(), result);
    }

    public void RemoveResult(String resultID)
    {
        ContentValues cv = new ContentValues();
        cv.put("DeleteDate", DataHelpers.dateNow());
        // A soft delete limited to this group: a result ID from another group matches no row, and
        // nothing changes.
        update("tblResult", cv, "_id=? AND ResultGroupID=?", resultID, String.valueOf(mResultGroupID));
    }

    public long getID()
    {
        return mResultGroupID;
    }

    public Long[] getResultIDs()
    {
        String[] ids = getColumn("tblResult", "_id", "ResultGroupID=? AND DeleteDate IS NULL AND SyncDate IS NULL ORDER BY CreateDate DESC", String.valueOf(mResultGroupID));
        List<Long> lIds = new ArrayList<>();
        for (String id : ids)
        {
            lIds.add(Long.valueOf(id));
        }
        return lIds.toArray(new Long[0]);
    }

    public Result[] getResults()
    {
        List<Result> results = new ArrayList<>();
        for (Long id : getResultIDs())
        {
            results.add(new Result(getContext(), getDbHelper(), id));
        }
        return results.toArray(new Result[0]);
    }

    public void clear()
    {
        ContentValues cv = new ContentValues();
        cv.put("ResultGroupID", -1);
        //  UPDATE tblResult SET ResultGroupID=-1 WHERE ResultGroupID=?
        update("tblResult", cv, "ResultGroupID=?", String.valueOf(mResultGroupID));
    }

    public int getResultCount()
    {
        // A negative value from getInt is reported as 0. Unlike getResultIDs, this count includes
        // synced rows.
        int count = getInt("tblResult", "COUNT(*)", "ResultGroupID=? AND DeleteDate IS NULL", String.valueOf(mResultGroupID));
        if (count < 0)
        {
            return 0;
        }
        return count;
    }

    public void delete()
    {
        // Only the rows getResults lists are marked, so synced results stay without a DeleteDate.
        Result[] results = getResults();
        for (Result result: results)
        {
            result.DeleteResult();
        }
    }
}
