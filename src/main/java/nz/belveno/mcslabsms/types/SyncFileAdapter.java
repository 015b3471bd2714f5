package nz.belveno.mcslabsms.types;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import nz.belveno.mcslabsms.sync.SyncFileService;
import nz.norberel.DatabaseHelper.DbHelper;

/**
 * Feeds a list view with SyncFile rows, either pending ones (no SyncedDate) or synced ones, as
 * chosen by SyncType. It registers with SyncFileService when constructed, and each status
 * notification reloads the rows on the UI thread. releaseListener unregisters it when the list is
 * no longer needed. refreshData rebuilds the SyncFile array from the ids the query returns and
 * tells the view to redraw.
 */
public class SyncFileAdapter extends BaseAdapter implements SyncFileService.SyncStatusUpdated {

    private Context mContext;
    private DbHelper mDbHelper;
    private SyncFile[] syncFiles;
    private SyncType mSyncType;

    public enum SyncType
    {
        SyncFile,
        SyncedFile
    }

    public SyncFileAdapter(Context context, DbHelper dbHelper, SyncType syncType)
    {
        this.mContext = context;
        this.mDbHelper = dbHelper;
        this.mSyncType = syncType;

        SyncFileService.registerListener(this);

        refreshData();
    }

    @Override
    public int getCount() {
        if (syncFiles != null)
        {
            return syncFiles.length;
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (syncFiles != null)
        {
            return syncFiles[position];
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow a given file across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncFileView syncFileView = null;

        if (syncFiles != null && syncFiles.length > 0)
        {
            if (convertView != null)
            {
                // Recycled rows are cast directly, since this adapter creates only SyncFileView
                // rows.
                syncFileView = (SyncFileView)convertView;
            }
            else
            {
                syncFileView = new SyncFileView(mContext);
            }

            syncFileView.setSyncFile(syncFiles[position]);
        }

        return syncFileView;
    }

    public void refreshData()
    {
        String[] sUUIDs = null;

        // CreatedDate is stored as dd/MM/yyyy HH:mm; reorder it so it sorts chronologically
        if (mSyncType == SyncType.SyncFile)
        {
            // The substr pieces turn dd/MM/yyyy HH:mm into yyyy/MM-dd HH:mm, which sorts correctly
            // as text. Pending files are listed oldest first.
            sUUIDs = mDbHelper.getColumn("SELECT _id FROM tblSyncFile WHERE SyncedDate IS NULL " +
                    "ORDER BY substr(CreatedDate, 7, 4) || substr(CreatedDate,3,3) || '-' || substr(CreatedDate,1,2) || ' ' || substr(CreatedDate, 12,5) ASC");
        }
        else
        {
            // Synced files use the same sort key in reverse, newest first.
            sUUIDs = mDbHelper.getColumn("SELECT _id FROM tblSyncFile WHERE SyncedDate IS NOT NULL " +
                    "ORDER BY substr(CreatedDate, 7, 4) || substr(CreatedDate,3,3) || '-' || substr(CreatedDate,1,2) || ' ' || substr(CreatedDate, 12,5) DESC");
        }


        if (sUUIDs != null && sUUIDs.length > 0)
        {
            syncFiles = new SyncFile[sUUIDs.length];

            for (int i = 0; i < sUUIDs.length; i++)
            {
                syncFiles[i] = new SyncFile(mContext, mDbHelper, sUUIDs[i]);
            }
        }
        else
        {
            // An empty result sets the array to null rather than an empty array, and getCount then
            // reports 0.
            syncFiles = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onSyncStatusUpdated() {

        // The context must be an Activity, or the cast throws. notifyDataSetChanged inside
        // refreshData has to run on the UI thread, so the reload is posted there.
        Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });

    }

    public void releaseListener()
    {
        SyncFileService.unRegisterListener(this);
    }
}
