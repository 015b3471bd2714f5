/*
 * Draws one list row for a Sample: a title from the barcode, the create date, a status bar
 * coloured by completeness, and a list of tasks still to do. Because every drawView reads these
 * values from the database through the Sample getters, setSample refreshes a recycled row. The
 * delete icon, hidden for standalone samples, asks for confirmation and then calls the adapter's
 * RemoveSample at mPosition. Tapping or long-pressing the row calls the registered listeners with
 * the adapter, sample and position.
 */
package nz.belveno.mcslabsms.types;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.belveno.mcslabsms.R;

public class SampleView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

	// Storage members
	public Sample mSample;
	public SampleAdapter mAdapter;
	/**
	 * This index into the adapter's array is used when removing the sample. The adapter updates it
	 * whenever it recycles this view.
	 */
	public int mPosition = 0;

	// Interface elements
	public TextView mTitle;
	public TextView mSampleStatus1;
	public TextView mSampleStatus2;
	public TextView mCreateDate;
	public View mSampleStatusBar;
	public ImageView mDelete;

	// /// Click events

	public interface OnSampleClickListener {
		public boolean OnSampleClick(SampleAdapter adapter, Sample sample, int position);
	}

	public interface OnSampleLongClickListener {
		public boolean OnSampleLongClick(SampleAdapter adapter, Sample sample, int position);
	}

	public void setOnSampleClickListener(OnSampleClickListener listener) {
		mOnSampleClickListener = listener;
	}

	public void setOnSampleLongClickListener(OnSampleLongClickListener listener) {
		mOnSampleLongClickListener = listener;
	}

	public OnSampleClickListener mOnSampleClickListener = null;
	public OnSampleLongClickListener mOnSampleLongClickListener = null;

	/**
	 * With no sample, drawView returns at once, leaving the layout empty until setSample is
	 * called.
	 */
	public SampleView(Context ctx) {
		super(ctx);
		drawView();
	}

	public SampleView(Context ctx, SampleAdapter adapter, Sample sample, int position) {
		super(ctx);
		mSample = sample;
		mAdapter = adapter;
		mPosition = position;

		drawView();
	}

	public void drawView() {
		// Nothing to draw without a sample
		if (mSample == null) {
			return;
		}

		// Remove any other stuff on this layout;
		this.removeAllViews();

		// Inflate the layout resource
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theInflatedView = inflater.inflate(R.layout.view_sample, this, false);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		addView(theInflatedView, params);

		// Element list
		mSampleStatusBar = findViewById(R.id.statusColor);
		mDelete = (ImageView) findViewById(R.id.deleteSample);
		// Icon clicks reach onClick, which tells them apart from row clicks by comparing view ids.
		mDelete.setOnClickListener(this);

		if (mSample.getStandalone()) {
			mDelete.setVisibility(View.GONE);
		} else {
			mDelete.setVisibility(View.VISIBLE);
		}

		mTitle = (TextView) findViewById(R.id.title);
		mSampleStatus1 = (TextView) findViewById(R.id.sampleStatus1);
		mSampleStatus2 = (TextView) findViewById(R.id.sampleStatus2);
		mCreateDate = (TextView) findViewById(R.id.tvCreateDateSample);

		if (mSample.getBarcode() != null) {
			mTitle.setText("Sample: " + mSample.getBarcode());
		} else {
			mTitle.setText("Sample (no barcode set)");
		}

		// complete() runs status() a second time, so the status checks query the sample twice per
		// draw.
		if (complete()) {
			mSampleStatusBar.setBackgroundColor(getResources().getColor(R.color.record_ok));
		} else {
			mSampleStatusBar.setBackgroundColor(getResources().getColor(R.color.record_bad));
		}

		String status = status();
		if (status == null) {
			status = "";
			mSampleStatus1.setText("");
		} else if (status.length() > 0) {
			// The heading is only written when at least one task is listed.
			mSampleStatus1.setText("Not all fields have been filled in,\r\nPlease complete the following tasks:");
		}

		mSampleStatus2.setText(status);

		mCreateDate.setText(mSample.getCreateDateToDisplay());

		// Set the click listener
		setOnClickListener(this);
		setOnLongClickListener(this);
		setLongClickable(true);
	}

	public void setSample(Sample s) {
		mSample = s;
		drawView();
	}

	public String addMessage(String old, String message) {
		String newMessage = old;

		if (newMessage == null || newMessage.length() == 0) {
			newMessage = "";
		}

		// Each task is added on a new line with a tab in front. Two tasks give CRLF, tab, "Add a
		// sample ID", CRLF, tab, "Set the conditions".
		newMessage += "\r\n\t" + message;

		return newMessage;
	}

	public String status() {
		// Returns an empty string when the barcode is set and not blank, the conditions are not
		// Unknown, and a site with an id other than -1 is set.
		String message = "";

		if (mSample.getBarcode() == null || mSample.getBarcode().trim().length() == 0) {
			message = addMessage("", "Add a sample ID");
		}

		if (mSample.getConditions() == Condition.Unknown) {
			message = addMessage(message, "Set the conditions");
		}

		// Check for an associated site
		if (mSample.getSite() == null || mSample.getSite().getID() == -1) {
			message = addMessage(message, "Set a site");
		}

		return message;
	}

	public boolean complete() {
		String sMessage = status();

		// A sample counts as complete exactly when status() lists no tasks.
		if (sMessage == null || sMessage.length() == 0) {
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		Log.w("Sample View", "onClick called");

		if (v.getId() == mDelete.getId()) {
			// Confirm before removing the sample
			Log.w("Sample View", "mDelete clicked");

			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setMessage("Are you sure you wish to delete this Sample?\n\nThis can not be undone!");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Runs only on Yes. RemoveSample clears the sample's SampleGroupID and
					// refreshes the adapter's list.
					mAdapter.RemoveSample(mPosition);
				}
			});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.show();
		} else if (this.getId() == v.getId()) {
			Log.w("Sample View", "View clicked");

			if (mOnSampleClickListener != null) {
				mOnSampleClickListener.OnSampleClick(mAdapter, mSample, mPosition);
			}
		}

	}

	@Override
	public boolean onLongClick(View v) {
		Log.w("Sample View", "View long clicked");

		if (mOnSampleLongClickListener != null) {
			// The listener's answer is returned as is, so true consumes the long press.
			return mOnSampleLongClickListener.OnSampleLongClick(mAdapter, mSample, mPosition);
		}

		return false;
	}
}
