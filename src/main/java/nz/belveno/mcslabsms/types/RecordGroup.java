/*
 * Reads and removes rows of tblRecord through the QuickObject query helpers. getRecordIDs lists
 * the IDs of records that are neither deleted nor synced, newest first, and getRecords wraps each
 * of those IDs in a Record that shares this object's context and DbHelper.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nz.norberel.DatabaseHelper.DbHelper;

public class RecordGroup extends QuickObject
{

    private long mRecordGroupID = -1;

    public RecordGroup(Context ctx, DbHelper dbHelper)
    {
        super(ctx, dbHelper);
    }

    /**
     * Hands the ID to QuickObject.delete on tblRecord; no DeleteDate is written here.
     */
    public void RemoveRecord(String recordID)
    {
        delete("tblRecord", "_id=?", recordID);
    }

    public long getID()
    {
        return mRecordGroupID;
    }

    public Long[] getRecordIDs()
    {
        // The ORDER BY is carried inside the where text, so IDs come back with the newest
        // CreateDate first.
        String[] ids = getColumn("tblRecord as r", "_id", "DeleteDate IS NULL AND SyncDate IS NULL  ORDER BY CreateDate DESC");
        List<Long> lIds = new ArrayList<>();
        for (String id : ids)
        {
            lIds.add(Long.valueOf(id));
        }
        return lIds.toArray(new Long[0]);
    }

    public Record[] getRecords()
    {
        List<Record> records = new ArrayList<>();
        for (Long id : getRecordIDs())
        {
            records.add(new Record(getContext(), getDbHelper(), id));
        }
        return records.toArray(new Record[0]);
    }

    public void clear()
    {
    }

    public int getRecordCount()
    {
        // Counts every row without a DeleteDate, synced ones included, so it can exceed
        // getRecordIDs().length; a null or unparseable result gives 0.
        String count = get("tblRecord", "COUNT(*)", "DeleteDate IS NULL");
        if (count == null)
        {
            return 0;
        }
        else
        {
            try
            {
                return Integer.parseInt(count);
            }
            catch (Exception ex)
            {
                return 0;
            }
        }
    }
}
