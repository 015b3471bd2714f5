package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import nz.belveno.mcslabsms.R;

/**
 * Displays one SyncFile as two text lines inflated from view_sync_file: its creation time and a
 * status message chosen by its status code. The adapter reuses instances by calling setSyncFile,
 * which redraws straight away.
 */
public class SyncFileView extends RelativeLayout {

    private TextView mName;
    private TextView mStatus;
    private SyncFile mSyncFile;

    public SyncFileView(Context context) {
        super(context);

        View view = View.inflate(getContext(), R.layout.view_sync_file, this);

        mName = (TextView)view.findViewById(R.id.view_syncfile_name);
        mStatus = (TextView)view.findViewById(R.id.view_syncfile_status);
    }

    public void setSyncFile(SyncFile syncFile)
    {
        this.mSyncFile = syncFile;
        drawView();
    }

    private void drawView()
    {
        mName.setText("Sync created on " + mSyncFile.getCreateDateToDisplay() + ".");

        // Status codes are compared with SyncStatus ordinals. A code that matches none of the
        // three leaves the previous status text in place, which in a recycled row is the previous
        // file's text.
        if (mSyncFile.getStatus() == SyncFile.SyncStatus.Initiate.ordinal())
        {
            mStatus.setText("Status: Preparing");
        }
        else if (mSyncFile.getStatus() == SyncFile.SyncStatus.Progress.ordinal())
        {
            mStatus.setText("Status: Synching");
        }
        else if (mSyncFile.getStatus() == SyncFile.SyncStatus.Done.ordinal())
        {
            // Uses the same pattern as the creation time but the device's default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            mStatus.setText("Status: Done by " + dateFormat.format(mSyncFile.getSyncedDate()));
        }

    }
}
