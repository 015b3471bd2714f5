/*
 * Adapts a RecordGroup to a list by keeping a snapshot array of its records, refreshed by
 * RefreshDataSet, and building or reusing one RecordView per row. Each RecordView's clicks and
 * long clicks come back to the adapter, which forwards them to the listeners set on it.
 * RemoveRecord removes by record id from the group and then refreshes, firing the zero-records and
 * data-change callbacks where they apply.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RecordAdapter extends BaseAdapter implements RecordView.OnRecordClickListener, RecordView.OnRecordLongClickListener {
    private Context mCtx;
    private RecordGroup mRecordGroup;
    /**
     * Snapshot of the group's records; it can differ from the group until RefreshDataSet reads it
     * again.
     */
    private Record[] mRecords;

    public interface OnDataChangeListener {
        void OnDataChange();
    }

    public interface OnZeroRecordsListener {
        void OnZeroRecords();
    }

    public interface OnRecordClickListener {
        void OnRecordClick(RecordAdapter adapter, Record record, int position);
    }

    public interface OnRecordLongClickListener {
        void OnRecordLongClick(RecordAdapter adapter, Record record, int position);
    }

    private OnZeroRecordsListener mOnZeroRecordsListener = null;
    private OnDataChangeListener  mOnDataChangeListener  = null;
    private OnRecordClickListener mOnRecordClickListener = null;
    private OnRecordLongClickListener mOnRecordLongClickListener = null;

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    public void setOnZeroRecordsListener(OnZeroRecordsListener listener) {
        mOnZeroRecordsListener = listener;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        mOnRecordClickListener = listener;
    }

    public void setOnRecordLongClickListener(OnRecordLongClickListener listener) {
        mOnRecordLongClickListener = listener;
    }

    public RecordAdapter(Context cntx, RecordGroup recordGroup) {
        mCtx = cntx;
        mRecordGroup = recordGroup;
        mRecords = mRecordGroup.getRecords();

    }

    public void RemoveRecord(int position) {
        // With 3 records, position 5 skips the removal but still refreshes and notifies listeners.
        if (mRecords.length > 0 && mRecords.length > position){
            Log.w("RecordAdapter", "Removing Record with position " + position + " and id " + mRecords[position].getID());
            // Record.getID inserts a row for an unsaved record, so the log line above already
            // gives such a record an id before removal.
            mRecordGroup.RemoveRecord(String.valueOf(mRecords[position].getID()));
        }
        RefreshDataSet(true);
    }

    public void SetRecordGroup(RecordGroup recordGroup){
        mRecordGroup = recordGroup;
        // Swapping groups passes false, so the data-change listener stays silent while the
        // zero-records listener can still fire.
        RefreshDataSet(false);
    }

    public void RefreshDataSet(boolean change) {
        mRecords = mRecordGroup.getRecords();
        // Fires on every refresh that finds an empty group, not just on the change from some
        // records to none.
        if (mRecords.length == 0 && mOnZeroRecordsListener != null) {
            mOnZeroRecordsListener.OnZeroRecords();
        }
        if (mOnDataChangeListener != null && change) {
            mOnDataChangeListener.OnDataChange();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRecords.length;
    }


    @Override
    public Record getItem(int i) {
        return mRecords[i];
    }

    @Override
    public long getItemId(int i) {
        // Uses the database id, which creates a row if the record was never saved.
        return mRecords[i].getID();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RecordView recordView;

        if (view == null) {
            recordView = new RecordView(mCtx, this, mRecords[position], position);
        } else {
            recordView = (RecordView) view;
            // A recycled view is rebound to this position and record instead of being rebuilt.
            recordView.mPosition = position;
            recordView.setRecord(mRecords[position]);
        }
        recordView.setOnRecordClickListener(this);
        recordView.setOnRecordLongClickListener(this);

        return recordView;
    }

    @Override
    public void OnRecordClick(RecordAdapter adapter, Record record, int position) {
        if (mOnRecordClickListener != null) {
            mOnRecordClickListener.OnRecordClick(adapter, record, position);
        }
    }

    /**
     * Returns true only when an outside listener took the long click, telling the caller it was
     * handled.
     */
    @Override
    public boolean OnRecordLongClick(RecordAdapter adapter, Record record, int position) {
        if (mOnRecordLongClickListener != null) {
            mOnRecordLongClickListener.OnRecordLongClick(adapter, record, position);
            return true;
        }
        return false;
    }
}
