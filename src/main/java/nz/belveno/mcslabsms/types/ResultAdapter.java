/*
 * Feeds a ResultGroup's results to a list as ResultView rows. It keeps an array snapshot from
 * ResultGroup.getResults and rebuilds it in RefreshDataSet, which also notifies the optional
 * zero-results and data-change listeners before calling notifyDataSetChanged.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ResultAdapter extends BaseAdapter{

    private Context mCtx;
    private ResultGroup mResultGroup;
    /**
     * The snapshot that positions index into; it stays stale until RefreshDataSet runs.
     */
    private Result[] mResults;

    public interface  OnDataChangeListener
    {
        void OnDataChange();
    }
    private  OnDataChangeListener mOnDataChangeListener = null;

    public  void setOnDataChangeListener(OnDataChangeListener onDataChangeListener)
    {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnZeroResultsListener
    {
        void OnZeroResults();
    }

    private OnZeroResultsListener mOnZeroResultsListener = null;

    public void setOnZeroResultsListener(OnZeroResultsListener onZeroResultsListener)
    {
        mOnZeroResultsListener = onZeroResultsListener;
    }

    public ResultAdapter(Context context, ResultGroup resultGroup) {
        mCtx = context;
        mResultGroup = resultGroup;
        mResults = mResultGroup.getResults();
    }

    public void RemoveResult(int position)
    {
        // position is resolved against the current snapshot, so it must come from the rows as they
        // were last refreshed.
        Log.w("ResultAdapter", "Removing Result with position " + position + " and id " + mResults[position].getStringID());
        mResultGroup.RemoveResult(mResults[position].getStringID());
        // Passes true so the data-change listener hears of the removal; SetResultGroup passes
        // false.
        RefreshDataSet(true);
    }

    public void SetResultGroup(ResultGroup resultGroup)
    {
        mResultGroup = resultGroup;
        RefreshDataSet(false);
    }

    public void RefreshDataSet(boolean callOnDataChange)
    {
        mResults = mResultGroup.getResults();
        // Fires on every refresh that finds the group empty, not only when the count first drops
        // to zero.
        if (mResults.length == 0 && mOnZeroResultsListener != null)
        {
            mOnZeroResultsListener.OnZeroResults();
        }

        if (mOnDataChangeListener != null && callOnDataChange)
        {
            mOnDataChangeListener.OnDataChange();
        }

        // Runs after the listeners, whatever the flag.
        notifyDataSetChanged();
    }

    public int getCount() {
        return mResults.length;
    }

    public Result getItem(int position) {
        return mResults[position];
    }

    public long getItemId(int position) {
        // Row IDs are the database _id values of the listed results.
        return mResults[position].getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultView rv;
        // A recycled row is given the new result and its position.
        if (convertView == null) {
            rv = new ResultView(mCtx, this, mResults[position], position);
        } else {
            // The cast assumes every recycled row is a ResultView made by this adapter.
            rv = (ResultView) convertView;
            rv.mPosition = position;
            rv.setResult(mResults[position]);
        }
        return (rv);
    }
}
