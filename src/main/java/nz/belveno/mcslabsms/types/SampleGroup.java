/*
 * Models a set of tblSample rows that share a SampleGroupID value, or, in standalone mode, every
 * row flagged Standalone=1. No group table is used: a group takes its id from the first sample it
 * is given. getSamples lists only rows with no DeleteDate and no SyncDate, newest CreateDate
 * first, and builds a Sample object for each id. Removing a sample only clears its link to the
 * group, deleteSample stamps DeleteDate, and delete passes its flag on to Sample.delete for every
 * member.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class SampleGroup extends QuickObject {

	/**
	 * -1 means no sample has been linked yet. addSample and setSamples then adopt a sample's own
	 * id as the group id.
	 */
	private long mSampleGroupID = -1;
	/**
	 * In standalone mode the group id is ignored for listing, and adding a sample sets its
	 * Standalone flag instead of its group id.
	 */
	private boolean mStandalone = false;

	public SampleGroup(Context context, DbHelper dbhelper) {
		super(context, dbhelper);
	}

	public SampleGroup(Context context, DbHelper dbhelper, long id) {
		super(context, dbhelper);
		mSampleGroupID = id;
	}

	public SampleGroup(Context context, DbHelper dbhelper, boolean standAlone) {
		super(context, dbhelper);
		mStandalone = standAlone;
	}

	public long getID() {
		return mSampleGroupID;
	}

	public Sample[] getSamples() {
		if (mStandalone) {
			// The ORDER BY clause is part of the selection text, so the newest samples come first.
			String[] samples = getColumn("tblSample", "_id", "Standalone=1 AND DeleteDate IS NULL AND SyncDate IS NULL ORDER BY CreateDate"
					+ " DESC");

			List<Sample> sampleList = new ArrayList<Sample>();

			for (String id : samples) {
				long sid = Long.valueOf(id);
				Sample s = new Sample(getContext(), getDbHelper(), sid);
				sampleList.add(s);
			}

			return sampleList.toArray(new Sample[0]);
		}

		// A non-standalone group with no id has no rows to match, so an empty array is returned
		// without a query.
		if (mSampleGroupID == -1) {
			return new Sample[0];
		}

		String[] samples = getColumn("tblSample", "_id", "SampleGroupID=? AND DeleteDate IS NULL AND SyncDate IS NULL ORDER BY CreateDate DESC",
				String.valueOf(mSampleGroupID));

		List<Sample> sampleList = new ArrayList<Sample>();

		for (String id : samples) {
			long sid = Long.valueOf(id);
			Sample s = new Sample(getContext(), getDbHelper(), sid);
			sampleList.add(s);
		}

		return sampleList.toArray(new Sample[0]);
	}

	public void setSamples(Sample[] samples) {
		if (mSampleGroupID == -1 && samples.length > 0) {
			// The group id is taken from the first sample's id: samples 7 and 9 both get
			// SampleGroupID 7. An empty array leaves everything unchanged.
			mSampleGroupID = samples[0].getID();
		}
		
		for (Sample sample : samples) {
			sample.setGroupID(mSampleGroupID);
		}
	}

	public void addSample(Sample sample) {
		boolean notInGroup = true;

		if (mSampleGroupID != -1) {
			// Selects the constant 'YES' only to test whether a matching row exists. A non-null
			// result means the sample is already in this group.
			String selectedGroup = get("tblSample", "'YES'", "_id=? AND SampleGroupID=?", sample.getStringID(), String.valueOf(mSampleGroupID));

			if (selectedGroup != null) {
				notInGroup = false;
			}
		}

		if (notInGroup) {
			if (!mStandalone) {
				if (mSampleGroupID == -1) {
					mSampleGroupID = sample.getID();
				}

				sample.setGroupID(mSampleGroupID);
			} else {
				sample.setStandalone(true);
			}
		}
	}

	public void removeSample(Sample sample) {
		removeSample(String.valueOf(sample.getID()));
	}

	public void removeSample(String sampleID) {
		ContentValues values = new ContentValues(1);
		values.putNull("SampleGroupID");

		// The SampleGroupID condition makes this a no-op for a sample that belongs to another
		// group. The row itself is kept.
		update("tblSample", values, "_id=? AND SampleGroupID=?", sampleID, String.valueOf(mSampleGroupID));
	}
	
	public void deleteSample(Sample sample) {
		ContentValues values = new ContentValues(1);
		// Once DeleteDate is stamped, getSamples no longer returns the sample. Its attachments and
		// results are not touched here.
		values.put("DeleteDate", DataHelpers.dateNow());
		
		update("tblSample", values, "_id=? AND SampleGroupID=?", String.valueOf(sample.getID()), String.valueOf(mSampleGroupID));
	}

	public void delete() {
		delete(false);
	}

	public void delete(boolean GPSNotGotten) {
		Sample[] samples = getSamples();

		for (Sample s : samples) {
			// Sample.delete(true) removes each row outright, while false only marks it deleted.
			s.delete(GPSNotGotten);
		}

		// The group reverts to having no id, so a later getSamples returns an empty array unless
		// the group is in standalone mode.
		mSampleGroupID = -1;
	}
}
