/*
 * A list adapter that exposes the Sample array of one SampleGroup. It reloads that array from the
 * group whenever a sample is removed or the group is replaced. getView builds or reuses a
 * SampleView for each position and registers the adapter as its click and long-click listener. The
 * adapter passes those events on to the host's listeners and reports true only when a listener was
 * set. The zero-samples listener fires on every refresh that finds an empty group, whether or not
 * data-change listeners are requested.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SampleAdapter extends BaseAdapter implements SampleView.OnSampleClickListener, SampleView.OnSampleLongClickListener {

	// Storage members
	private SampleGroup mSampleGroup;
	/**
	 * A snapshot of mSampleGroup.getSamples(). It goes stale until RefreshDataSet reloads it.
	 */
	private Sample[] mSamples;
	private Context mCtx;

	// Events
	public interface OnZeroSamplesListener {
		public void OnZeroSamples();
	}

	public interface OnDataChangeListener {
		public void OnDataChange();
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		mOnDataChangeListener = listener;
	}

	public void setOnZeroSamplesListener(OnZeroSamplesListener listener) {
		mOnZeroSamplesListener = listener;
	}

	private OnZeroSamplesListener mOnZeroSamplesListener = null;
	private OnDataChangeListener mOnDataChangeListener = null;

	// Click listener
	public interface OnSampleClickListener {
		public void OnSampleClick(SampleAdapter adapter, Sample sample, int position);
	}

	public interface OnSampleLongClickListener {
		public void OnSampleLongClick(SampleAdapter adapter, Sample sample, int position);
	}

	public void setOnSampleClickListener(OnSampleClickListener listener) {
		mOnSampleClickListener = listener;
	}

	public void setOnSampleLongClickListener(OnSampleLongClickListener listener) {
		mOnSampleLongClickListener = listener;
	}

	private OnSampleClickListener mOnSampleClickListener = null;
	private OnSampleLongClickListener mOnSampleLongClickListener = null;

	public SampleAdapter(Context ctx, SampleGroup sg) {

		mCtx = ctx;
		mSampleGroup = sg;
		mSamples = mSampleGroup.getSamples();
	}

	public void RemoveSample(int position) {
		// The group only clears the sample's SampleGroupID, so the row itself stays in tblSample.
		// The refresh then reloads the list and calls the data-change listener.
		Log.w("SampleAdapter", "Removing Sample with position " + position + " and id " + mSamples[position].getStringID());
		mSampleGroup.removeSample(mSamples[position].getStringID());
		RefreshDataSet(true);
	}

	public void SetSampleGroup(SampleGroup sg) {
		mSampleGroup = sg;
		// Passes false, so only the zero-samples listener and the adapter's own notification
		// follow a group swap, not the data-change listener.
		RefreshDataSet(false);
	}

	public void RefreshDataSet(boolean callListeners) {
		// Refresh the samples
		mSamples = mSampleGroup.getSamples();

		// This check ignores callListeners, so an empty group always triggers OnZeroSamples when a
		// listener is set.
		if (mSamples.length == 0 && mOnZeroSamplesListener != null) {
			mOnZeroSamplesListener.OnZeroSamples();
		}

		if (mOnDataChangeListener != null && callListeners) {
			mOnDataChangeListener.OnDataChange();
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSamples.length;
	}

	@Override
	public Sample getItem(int position) {
		return mSamples[position];
	}

	@Override
	public long getItemId(int position) {
		// Returns the sample's database id rather than its position.
		return mSamples[position].getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SampleView s = null;
		
		if (convertView == null) {
			s = new SampleView(mCtx, this, mSamples[position], position);
		} else {
			// A recycled row gets its position before setSample, because setSample redraws the row
			// and the delete dialog later removes the sample at mPosition.
			s = (SampleView) convertView;
			s.mPosition = position;
			s.setSample(mSamples[position]);
		}
		
		// The listeners are attached on every call, covering both new and recycled rows.
		s.setOnSampleClickListener(this);
		s.setOnSampleLongClickListener(this);
		
		return s;
	}

	@Override
	public boolean OnSampleClick(SampleAdapter adapter, Sample sample, int position) {
		if (mOnSampleClickListener != null) {
			mOnSampleClickListener.OnSampleClick(adapter, sample, position);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean OnSampleLongClick(SampleAdapter adapter, Sample sample, int position) {
		if (mOnSampleLongClickListener != null) {
			mOnSampleLongClickListener.OnSampleLongClick(adapter, sample, position);
			return true;
		}
		return false;
	}

}
