/*
 * Shows one Record as a list row inflated from view_record: its name, creation date, a red or
 * green status bar, a list of missing fields and the state of its track. drawView builds the row
 * once, then update fills it from the record, and setRecord swaps the record and refills it.
 * status checks the record's name, conditions, samples, track and site, and complete is true only
 * when that list is empty. Taps on the track icon open MapActivity; other taps and long presses go
 * to the listeners with the adapter, record and position.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.belveno.mcslabsms.MapActivity;
import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.location.Track;

public class RecordView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Row index handed to both listeners; it is public, so other code can reassign it when the row
     * is reused.
     */
    public int mPosition = 0;

    /**
     * Set on the first drawView call, so later calls return at once and the layout is inflated at
     * most once per view.
     */
    private boolean mDrawn = false;
    public Record mRecord;
    public RecordAdapter mAdapter;

    private TextView mTitle;
    private TextView mRecordStatus1;
    private TextView mRecordStatus2;
    private View mRecordStatusBar;
    private TextView mTrackStatus;
    private ImageView mTrackIcon;

    private TextView mCreateDate;

    public interface OnRecordClickListener
    {
        void OnRecordClick(RecordAdapter adapter, Record record, int position);
    }
    public OnRecordClickListener mOnRecordClickListener = null;

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener)
    {
        mOnRecordClickListener = onRecordClickListener;
    }

    public interface OnRecordLongClickListener
    {
        boolean OnRecordLongClick(RecordAdapter adapter, Record record, int position);
    }
    public OnRecordLongClickListener mOnRecordLongClickListener = null;

    public void setOnRecordLongClickListener(OnRecordLongClickListener onRecordLongClickListener)
    {
        mOnRecordLongClickListener = onRecordLongClickListener;

    }

    public RecordView(Context context)
    {
        super(context);
        drawView();
    }

    public RecordView(Context context, RecordAdapter adapter, Record record, int position)
    {
        super(context);
        mRecord = record;
        mAdapter = adapter;
        mPosition = position;
        drawView();
    }

    public void drawView()
    {
        if (mDrawn)
        {
            return;
        }
        // Set before the null check, so a view built without a record also counts as drawn.
        mDrawn = true;

         // Clear the Relative Layout
        removeAllViews();

        if (mRecord == null)
        {
            return;
        }

        // Load the View from the layout xml
        View xmlView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_record, this, false);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(xmlView, layout);

        // find the Views
        mTitle = (TextView) findViewById(R.id.title);
        mRecordStatus1 = (TextView) findViewById(R.id.recordStatus1);
        mRecordStatus2 = (TextView) findViewById(R.id.recordStatus2);
        mTrackStatus = (TextView) findViewById(R.id.trackStatus);
        mTrackIcon = (ImageView) findViewById(R.id.trackIcon);
        mRecordStatusBar = findViewById(R.id.statusColor);
        mCreateDate = (TextView) findViewById(R.id.tvCreateDateTrack);

        // The icon gets this same listener, and onClick tells its taps apart from row taps by
        // comparing view IDs.
        mTrackIcon.setOnClickListener(this);

        setOnClickListener(this);
        setOnLongClickListener(this);
        setLongClickable(true);

        update();
    }

    private void update()
    {
        mTitle.setText(mRecord.getName());

        Track track = mRecord.getTrack();

        // complete and status each rebuild the missing-field list from the record, so the list is
        // built twice per update.
        if (complete())
        {
            mRecordStatusBar.setBackgroundColor(getResources().getColor(R.color.record_ok));
        }
        else
        {
            mRecordStatusBar.setBackgroundColor(getResources().getColor(R.color.record_bad));
        }

        mRecordStatus1.setText("");
        String recordStatus = status();
        // A non-empty list puts the heading in the first status view; the list itself, which
        // starts with a line break, goes in the second.
        if (recordStatus == null)
        {
            recordStatus = "";
        }
        else if (recordStatus.length() > 0)
        {
            mRecordStatus1.setText("Not all fields have been filled in,\r\nPlease complete the following tasks:");
        }

        mRecordStatus2.setText(recordStatus);

        if (track != null)
        {
            if (track.isActive())
            {
                mTrackIcon.setImageResource(R.drawable.place_green);
                mTrackStatus.setText("Track recording");
            }
            else
            {
                mTrackIcon.setImageResource(R.drawable.place_blue);
                mTrackStatus.setText("Track recorded");
            }
        }
        else
        {
            mTrackStatus.setText("No track recorded");
            mTrackIcon.setImageResource(R.drawable.place_red);
            // A null track keeps the bar on record_bad, which matches complete(), since status
            // already fails when getTrack is null.
            mRecordStatusBar.setBackgroundColor(getResources().getColor(R.color.record_bad)) ;

        }
        mCreateDate.setText(mRecord.getCreateDateToDisplay());
    }

    public void setRecord(Record record)
    {
        mRecord = record;
        // Only refreshes the existing child views; drawView is not run again, so the layout must
        // already be inflated.
        update();
    }

    /**
     * A tap on the track icon opens the map for this record's track, if it has one; any other tap
     * goes to the row listener, if one is set.
     */
    public void onClick(View v)
    {
        Log.w("Record View", "onClick called");

        // The track's ID is passed to MapActivity under the TrackID extra; with no track the tap
        // does nothing.
        if (v.getId() == mTrackIcon.getId())
        {
            if (mRecord.getTrack() != null)
            {
                Intent i = new Intent(getContext(), MapActivity.class);
                i.putExtra("TrackID", mRecord.getTrack().getID());
                getContext().startActivity(i);
            }
        }
        else if (mOnRecordClickListener != null)
        {
            mOnRecordClickListener.OnRecordClick(mAdapter, mRecord, mPosition);
        }
    }

    /**
     * Appends a line break, a tab and the message; null or empty input starts from an empty
     * string, so the result always begins with \r\n\t. For example, addMessage("", "Add a name")
     * gives "\r\n\tAdd a name".
     */
    public String addMessage(String items, String message)
    {
        if (items == null || items.length() == 0)
        {
            items = "";
        }
        items += "\r\n\t" + message;
        return items;
    }

    public String status()
    {
        // Starts empty and grows by one entry per failed check, in the order name, conditions,
        // sample, location, site; a record missing only its name and site yields "\r\n\tAdd a
        // name\r\n\tSet a site".
        String status = "";
        // The record must have a:
        //  - Name
        //  - Conditions
        //  - Samples
        //  - Track
        //  - Site

        // check the object for each of the listed requirements
        boolean valid = mRecord.getName() != null && mRecord.getName().length() > 0;
        if (!valid)
        {
            status = addMessage(status, "Add a name");
        }

        valid = mRecord.getConditions() != Condition.Unknown;
        if (!valid)
        {
            status = addMessage(status, "Set the conditions");
        }

        // The chain of checks makes a null group or a null sample array count as no samples rather
        // than throwing.
        valid = (mRecord.getSampleGroup() != null && mRecord.getSampleGroup().getSamples() != null && mRecord.getSampleGroup().getSamples().length > 0);
        if (!valid)
        {
            status = addMessage(status, "Add a sample");
        }

        // A track or site whose ID is -1 counts as missing, the same as null.
        valid = (mRecord.getTrack() != null && mRecord.getTrack().getID() != -1);
        if (!valid)
        {
            status = addMessage(status, "Record your location");
        }

        valid = (mRecord.getSite() != null && mRecord.getSite().getID() != -1);
        if (!valid)
        {
            status = addMessage(status, "Set a site");
        }

        return status;
    }

    public boolean complete()
    {
        String missing = status();
        return missing == null || missing.length() == 0;
    }

    public boolean onLongClick(View v)
    {
        Log.w("Sample View", "View long clicked");
        // Returns the listener's answer; with no listener the long press is not consumed.
        if (mOnRecordLongClickListener != null)
        {
            return mOnRecordLongClickListener.OnRecordLongClick(mAdapter, mRecord, mPosition);
        }
        return false;
    }
}
