/*
 * Represents one tblSyncFile row, which tracks a file waiting for sync or already synced, keyed by
 * a UUID string. The id constructor marks the object as stored and loads its columns into fields
 * through Initialise. The plain constructor generates a new UUID and writes nothing until save
 * inserts the row, after which save updates that row. markCompleted stamps the synced time, sets
 * Done, removes the local file and saves. delete stamps DeletedDate and can also remove the row.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class SyncFile extends QuickObject
{
    /**
     * Stays empty until Initialise, which replaces a null or empty id with a random UUID.
     */
    private String mID = "";

    private String mFilePath = "";
    private int mFileSize = 0;
    private int mTransferredSize = 0;
    private int mStatus = 0;        // 0 created;      1 in progress;      2 completed;
    private Date mCreatedDate = null;
    private Date mSyncedDate = null;
    private Date mDeletedDate = null;

    /**
     * The ID constructor and the first successful insert set this. It decides whether get()
     * reads the table and whether save() inserts or updates.
     */
    private boolean mInDB = false;

    public SyncFile(Context context, DbHelper dbHelper)
    {
        super(context, dbHelper);
        Initialise();
    }

    /**
     * mInDB is set before Initialise runs so that the private get actually queries the table while
     * the fields load.
     */
    public SyncFile(Context context, DbHelper dbHelper, String id)
    {
        super(context, dbHelper);
        mID = id;
        mInDB = true;
        Initialise();
    }

    private void Initialise()
    {
        // Defaults to now. For a loaded row, the stored CreatedDate replaces it a few lines below.
        setCreatedDate(new Date());

        if (mID == null || mID.isEmpty())
        {
            mID = UUID.randomUUID().toString();
        }
        else
        {
            // These column names must match the ones save writes, or loaded values come back as
            // null or -1.
            setFilePath(get("FilePath"));
            setFileSize(getInt("FileSize"));
            setTransferredSize(getInt("TransferedSize"));
            setStatus(getInt("Status"));

            setCreatedDate(DataHelpers.convertDate(get("CreatedDate")));
            setSyncedDate(DataHelpers.convertDate(get("SyncedDate")));
            setDeletedDate(DataHelpers.convertDate(get("DeletedDate")));
        }
    }

    /**
     * Returns null without querying when the object has no id or has never been stored, so a new
     * object never reads the table.
     */
    private String get(String columnName)
    {
        String sValue;

        if (mID != null && mID.isEmpty() == false && mInDB)
        {
            sValue = get("tblSyncFile", columnName,
                    "_id=?", mID);

            return sValue;
        }
        return null;
    }

    /**
     * Maps a missing or non-numeric column to -1. For example, "42" gives 42, while "12abc" or
     * null gives -1.
     */
    private int getInt(String columnName)
    {
        String sValue = get(columnName);
        if (sValue == null)
        {
            return -1;
        }

        try
        {
            return Integer.parseInt(sValue);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    public String getID()
    {
        return mID;
    }

    public String getCreateDateToDisplay()
    {
        // Uses day-first order and a 24-hour clock. The English locale keeps the digits and
        // separators the same whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        return dateFormat.format(getCreatedDate());
    }

    public boolean save()
    {
        boolean bSuccess = false;
        ContentValues values = new ContentValues();

        // The first save writes every column except SyncedDate and DeletedDate. mInDB flips only
        // when insert reports a result above zero, so a failed insert is tried again as an insert
        // on the next save.
        if (mInDB == false)
        {
            values.put("_id", getID());
            values.put("FilePath", getFilePath());
            values.put("FileSize", getFileSize());
            values.put("TransferedSize", getTransferredSize());
            values.put("Status", getStatus());
            values.put("CreatedDate", nz.norberel.helpers.DbHelper.ConvertDate(getCreatedDate()));

            if (insert("tblSyncFile", values) > 0)
            {
                bSuccess = true;
                mInDB = true;
            }
        }
        else
        {
            values.put("FilePath", getFilePath());

            values.put("_id", getID());
            values.put("FilePath", getFilePath());
            values.put("FileSize", getFileSize());
            values.put("TransferedSize", getTransferredSize());
            values.put("Status", getStatus());
            values.put("CreatedDate", nz.norberel.helpers.DbHelper.ConvertDate(getCreatedDate()));

            // SyncedDate is written only once it has been set, so an update never clears a synced
            // time already in the table.
            if (getSyncedDate() != null)
            {
                values.put("SyncedDate", nz.norberel.helpers.DbHelper.ConvertDate(getSyncedDate()));
            }

            if (update("tblSyncFile", values, "_id=?", mID) > 0)
            {
                bSuccess = true;
            }
        }

        return bSuccess;
    }

    public boolean markCompleted()
    {
        setSyncedDate(new Date());
        // The status is stored as the ordinal of Done, which is 2. Reordering SyncStatus would
        // change what stored values mean.
        setStatus(SyncStatus.Done.ordinal());
        // getFileStreamPath resolves the name inside the app's private files directory. The file
        // is removed before the row is saved, and only the save result is returned.
        File file = getContext().getFileStreamPath(getFilePath());

        if (file.exists())
        {
            file.delete();
        }

        return save();
    }

    public boolean delete()
    {
        return delete(false);
    }

    /**
     * A soft delete stamps DeletedDate, and hardDelete also removes the row. The result reflects
     * only the DeletedDate update. An object that was never stored returns true without touching
     * the table.
     */
    public boolean delete(boolean hardDelete)
    {
        boolean bSuccess = true;

        if (mInDB == true)
        {
            if (mID != null && mID.isEmpty() == false)
            {
                ContentValues values = new ContentValues();
                values.put("DeletedDate", DataHelpers.dateNow());
                int nRows = update("tblSyncFile", values, "_id=?", mID);
                values.remove("DeletedDate");

                if (hardDelete)
                {
                    delete("tblSyncFile", "_id=?", mID);
                }

                if (nRows <= 0)
                {
                    bSuccess = false;
                }
            }
        }
        return bSuccess;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public int getTransferredSize() {
        return mTransferredSize;
    }

    public void setTransferredSize(int transferredSize) {
        this.mTransferredSize = transferredSize;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.mCreatedDate = createdDate;
    }

    public Date getSyncedDate() {
        return mSyncedDate;
    }

    public void setSyncedDate(Date syncedDate) {
        this.mSyncedDate = syncedDate;
    }

    public Date getDeletedDate() {
        return mDeletedDate;
    }

    public void setDeletedDate(Date deletedDate) {
        this.mDeletedDate = deletedDate;
    }

    public enum SyncStatus
    {
        Initiate,
        Progress,
        Done
    }
}
