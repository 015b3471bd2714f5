/*
 * Wraps one row of tblSample. Each getter runs a lookup on the row whose _id equals mSampleID, and
 * each setter writes one column together with a fresh UpdateDate. A Sample built without an id
 * holds -1 and creates its row on its first write or save. It keeps an AttachmentGroup and a
 * ResultGroup, loaded from the row's group ids or created new in Initialise, and save writes those
 * groups' ids back onto the row. Deleting either removes the row outright or only stamps
 * DeleteDate, depending on the flag passed.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.belveno.mcslabsms.attachments.Attachment;
import nz.belveno.mcslabsms.attachments.AttachmentGroup;
import nz.belveno.mcslabsms.attachments.NoteAttachment;
import nz.belveno.mcslabsms.attachments.PictureAttachment;
import nz.belveno.mcslabsms.attachments.SoundAttachment;
import nz.belveno.mcslabsms.attachments.VideoAttachment;
import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class Sample extends QuickObject {

	/**
	 * -1 means no tblSample row exists yet; set and save replace it with the id from
	 * createSampleRecord.
	 */
	private long mSampleID = -1;
	private AttachmentGroup mAttachmentGroup;
	private ResultGroup mResultGroup;

	public Sample(Context context, DbHelper dbhelper) {
		super(context, dbhelper);
		Initialise();
	}

	public Sample(Context context, DbHelper dbhelper, long id) {
		super(context, dbhelper);
		// The id must be assigned before Initialise, or getAttachmentGroup and getResultGroup
		// would see -1 and skip loading the stored groups.
		mSampleID = id;
		Initialise();
	}

	/**
	 * For a new sample (id -1) both lookups return null, so fresh unsaved groups are created. For
	 * a stored sample, a row whose group column is empty also gets a fresh group.
	 */
	private void Initialise() {
		// look for the attachment group
		mAttachmentGroup = getAttachmentGroup();

		if (mAttachmentGroup == null) {
			mAttachmentGroup = new AttachmentGroup(getContext(), getDbHelper());
		}

		// now the result group
		mResultGroup = getResultGroup();

		if (mResultGroup == null) {
			mResultGroup = new ResultGroup(getContext(), getDbHelper());
		}
	}

	/**
	 * Reads one column of this sample's row as a string. With id -1 it is asked for _id "-1".
	 */
	private String get(String col) {
		return get("tblSample", col, "_id=?", String.valueOf(mSampleID));
	}

	private boolean set(String col, boolean value) {
		// The boolean goes through DataHelpers.convertBoolean before it is stored. getStandalone
		// and getIsTrap read it back the same way.
		return set(col, DataHelpers.convertBoolean(value));
	}

	private boolean set(String col, long value) {
		String value_string = String.valueOf(value);

		return set(col, value_string);
	}

	private boolean set(String col, int value) {
		String value_string = String.valueOf(value);

		return set(col, value_string);
	}

	private boolean set(String col, String value) {
		ContentValues values = new ContentValues();
		values.put("UpdateDate", DataHelpers.dateNow());
		values.put(col, value);

		return set(values);
	}

	/**
	 * Creates the row first when none exists, so any setter on a new Sample also inserts it.
	 * Returns true only when the update touched at least one row.
	 */
	private boolean set(ContentValues values) {
		if (mSampleID == -1) {
			mSampleID = createSampleRecord();
		}

		long affected = update("tblSample", values, "_id=?", String.valueOf(mSampleID));
		return affected > 0;
	}

	public boolean setConditions(Condition con) {
		// A null condition is stored as -1.
		int iNewCon = -1;
		if (con != null) {
			iNewCon = con.getID();
		}

		return set("Conditions", iNewCon);
	}

	public boolean setBarcode(String Barcode) {
		return set("Barcode", Barcode);
	}

	public boolean setGroupID(long ID) {
		return set("SampleGroupID", ID);
	}

	public boolean setIsTrap(boolean isTrap) {
		return set("Trap", isTrap);
	}

	public boolean setTrap(Trap trap) {
		// A null trap is stored as -1 in TrapType.
		int iNewTrap = -1;
		if (trap != null) {
			iNewTrap = trap.getId();
		}

		return set("TrapType", iNewTrap);
	}

	public boolean setTrapNights(String trapNights) {
		return set("TrapNights", trapNights);
	}

	public boolean setTrapOther(String string) {
		return set("TrapOther", string);
	}

	public String getStringID() {
		return String.valueOf(getID());
	}

	public long getID() {
		return mSampleID;
	}

	public Date getDate() {
		String sDate = get("Date");
		return DataHelpers.convertDate(sDate);
	}

	public String getCreateDateToDisplay() {
		String sDate = get("CreateDate");
		Date dtCreateDate = DataHelpers.convertDate(sDate);

		// Uses a 12-hour clock with an AM/PM marker in English, so 14:05 shows as 02:05 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

		return sdf.format(dtCreateDate);
	}

	public boolean setStandalone(boolean yes) {
		return set("Standalone", yes);
	}

	public boolean getStandalone() {
		String sStandalone = get("Standalone");

		return DataHelpers.convertBoolean(sStandalone);
	}

	public boolean getIsTrap() {
		String isTrap = get("Trap");

		return DataHelpers.convertBoolean(isTrap);
	}

	public Trap getTrap() {
		String sTrap = get("TrapType");

		return Trap.getFromID(sTrap);
	}

	public String getTrapNights() {
		return get("TrapNights");
	}

	public String getTrapOther() {
		return get("TrapOther");
	}

	public boolean setSite(Site site) {
		// A null site is stored as -1.
		long iNewSite = -1;
		if (site != null) {
			iNewSite = site.getID();
		}
		return set("SiteID", iNewSite);
	}

	public Site getSite() {
		String sSiteID = get("SiteID");

		// An empty SiteID column gives null. A stored -1 still yields a Site object, which is why
		// SampleView.status also tests getID() for -1.
		if (sSiteID != null) {
			return new Site(getContext(), getDbHelper(), Long.parseLong(sSiteID));
		}

		return null;
	}

	public String getBarcode() {
		return get("Barcode");
	}

	public String getHabitatCat() {
		return get("HabitatCat");
	}

	public Condition getConditions() {
		String sCondition = get("Conditions");

		// An empty Conditions column maps to Condition.Unknown. Any stored number, including -1,
		// goes to Condition.getFromID.
		if (sCondition != null) {
			return Condition.getFromID(Integer.valueOf(sCondition));
		} else {
			return Condition.Unknown;
		}
	}

	public void addAttachment(VideoAttachment video) {
		mAttachmentGroup.AddAttachment(video);
	}

	public NoteAttachment getNote() {
		// Looks in tblAttachment for an attachment whose group is this sample's attachment group
		// and whose type is the note type.
		String sReferenceID = get("tblAttachment", "_id", "AttachmentGroupID=? AND TypeID=?", String.valueOf(getAttachmentGroupID()), String
				.valueOf(NoteAttachment.ATTACHMENT_TYPE));

		if (sReferenceID != null) {
			return new NoteAttachment(getContext(), getDbHelper(), Long.valueOf(sReferenceID));
		}

		return null;
	}

	public AttachmentGroup getAttachmentGroup() {
		if (mAttachmentGroup != null) {
			return mAttachmentGroup;
		}

		// A sample with no row has no stored group id to load, so it returns null. Initialise
		// relies on this to build a new group instead.
		if (mSampleID == -1) {
			return null;
		}

		String sAttachmentGroup = get("AttachmentGroupID");

		if (sAttachmentGroup != null) {
			long ag = Long.valueOf(sAttachmentGroup);

			mAttachmentGroup = new AttachmentGroup(getContext(), getDbHelper(), ag);
		}

		if (mAttachmentGroup == null) {
			mAttachmentGroup = new AttachmentGroup(getContext(), getDbHelper());
		}

		return mAttachmentGroup;
	}

	public ResultGroup getResultGroup() {
		if (mResultGroup != null) {
			return mResultGroup;
		}

		if (mSampleID == -1) {
			return null;
		}

		String sResultGroup = get("ResultGroupID");

		if (sResultGroup != null) {
			long rg = Long.valueOf(sResultGroup);

			mResultGroup = new ResultGroup(getContext(), getDbHelper(), rg);
		}

		if (mResultGroup == null) {
			mResultGroup = new ResultGroup(getContext(), getDbHelper());
		}

		return mResultGroup;
	}

	public long getAttachmentGroupID() {
		if (mAttachmentGroup != null) {
			return mAttachmentGroup.getID();
		}

		// With no group and no row there is no id to report, so -1 is returned.
		if (mSampleID == -1) {
			return -1;
		}

		return mAttachmentGroup.getID();
	}

	public long getResultGroupID() {
		if (mResultGroup != null) {
			return mResultGroup.getID();
		}

		if (mSampleID == -1) {
			return -1;
		}

		// Falls back to getResultGroup, which loads or creates the group before its id is read.
		return getResultGroup().getID();
	}

	public void clearResults() {
		// Initialise normally sets the group already; this lookup only runs if the field is still
		// null.
		if (mResultGroup == null) {
			mResultGroup = getResultGroup();
		}

		mResultGroup.clear();
	}

	public void clearAttachments() {
		if (mAttachmentGroup == null) {
			mAttachmentGroup = getAttachmentGroup();
		}

		mAttachmentGroup.clear();
	}

	public void addResult(Result result) {
		if (mResultGroup == null) {
			mResultGroup = getResultGroup();
		}

		mResultGroup.AddResult(result);
	}

	public void setNote(NoteAttachment note) {
		// Keeps at most the one note found by getNote. An existing note receives the new text
		// instead of a second note being added. getNote queries the database on each call.
		if (getNote() == null) {
			if (mAttachmentGroup == null) {
				mAttachmentGroup = getAttachmentGroup();
			}

			mAttachmentGroup.AddAttachment(note);
		} else {
			getNote().setNote(note.getNote());
		}
	}

	public void addAttachment(PictureAttachment picture) {
		if (mAttachmentGroup == null) {
			mAttachmentGroup = getAttachmentGroup();
		}

		mAttachmentGroup.AddAttachment(picture);
	}

	public void addAttachment(SoundAttachment sound) {
		if (mAttachmentGroup == null) {
			mAttachmentGroup = getAttachmentGroup();
		}

		mAttachmentGroup.AddAttachment(sound);
	}

	public void addAttachment(Attachment attachment) {
		if (mAttachmentGroup == null) {
			mAttachmentGroup = getAttachmentGroup();
		}

		mAttachmentGroup.AddAttachment(attachment);
	}

	public long createSampleRecord() {

		// CreateDate, UpdateDate and Date all get the same timestamp. The value returned by insert
		// becomes mSampleID in set and save.
		String dtNow = DataHelpers.dateNow();
		ContentValues values = new ContentValues();
		values.put("CreateDate", dtNow);
		values.put("UpdateDate", dtNow);
		values.put("Date", dtNow);

		return insert("tblSample", values);
	}

	public boolean save() {
		if (mSampleID == -1) {
			mSampleID = createSampleRecord();
		}

		ContentValues values = new ContentValues();
		// Links the row to the current groups by their ids. These ids are what getAttachmentGroup
		// and getResultGroup read back the next time the sample is loaded.
		values.put("AttachmentGroupID", mAttachmentGroup.getID());
		values.put("ResultGroupID", mResultGroup.getID());
		values.put("UpdateDate", DataHelpers.dateNow());

		return set(values);
	}

	public boolean delete() {
		return delete(false);
	}

	public LocationWrapper getLocation() {
		String loc = get("LocationID");

		// Both an empty column and the -1 written by setLocation(null) mean no location.
		if (loc == null || loc.equals("-1")) {
			return null;
		}

		return new LocationWrapper(getContext(), getDbHelper(), Long.valueOf(loc));
	}

	public boolean setLocation(LocationWrapper loc) {
		long locId = -1;
		if (loc != null) {
			locId = loc.getID();
		}

		return set("LocationID", locId);
	}

	public boolean delete(boolean haveGPS) {
		// remove the record outright
		if (haveGPS) {
			mAttachmentGroup.delete(true);
			mResultGroup.delete();
			delete("tblSample", "_id=?", String.valueOf(mSampleID));
			return true;
		}

		mAttachmentGroup.delete();
		mResultGroup.delete();

		// A sample with no row returns here, because calling set below would insert a row only to
		// mark it deleted.
		if (mSampleID == -1) {
			return true;
		}

		// otherwise only mark the record as deleted
		ContentValues values = new ContentValues();
		values.put("UpdateDate", DataHelpers.dateNow());
		values.put("DeleteDate", DataHelpers.dateNow());

		return set(values);
	}

	public boolean setHabitatCat(Integer habitat) {
		// Unboxing means a null habitat throws NullPointerException before anything is written.
		return set("HabitatCat", habitat.intValue());
	}
}
