/*
 * Wraps one row of tblAttachment and keeps no field values in memory: each getter runs a scalar
 * SELECT on the row's _id, and each setter runs an UPDATE that also stamps UpdateDate. The
 * three-argument constructor inserts a new row straight away, while the four-argument one binds to
 * an existing id. Numbered data slots map to the AttachmentData columns through
 * getAttachmentColumn. Deletion either sets DeleteDate, which the group queries filter out, or
 * removes the row.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import nz.belveno.mcslabsms.types.User;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

public class Attachment {

	/**
	 * -1 means no row yet; getID and set insert one when they see this value.
	 */
	private long mAttachmentID=-1;

	protected Context mCtx;

	private DbHelper mDbHelper;

	public final int ATTACHMENT_TYPE = 0;

	private int mAttachmentType = ATTACHMENT_TYPE;

	/**
	 * Uses type 0 for the TypeID of the inserted row.
	 */
	protected Attachment(Context ctx, DbHelper dbHelper){
		this(ctx, dbHelper, 0);
	}

	public Attachment(Context ctx, DbHelper dbHelper, int type) {
		mCtx = ctx;
		mAttachmentType = type;
		mDbHelper = dbHelper;
		// The field initializer has already set -1 before this body runs, so this test always
		// passes and this constructor always inserts a fresh row.
		if(mAttachmentID == -1){
			mAttachmentID = createAttachmentRecord();
		}
	}

	/**
	 * Binds to an existing row without inserting or checking that the id exists.
	 */
	public Attachment(Context ctx, DbHelper dbHelper, int type, long attachmentID) {
		mCtx = ctx;
		mAttachmentType = type;
		mAttachmentID = attachmentID;
		mDbHelper = dbHelper;
	}

	public DbHelper getDbHelper(){
		return mDbHelper;
	}


	private String getData(int i){
		return get(getAttachmentColumn(i));
	}

	/**
	 * The key is concatenated into the SQL as a column name. A null key, which getAttachmentColumn
	 * returns for slots outside 0 to 9, or an id below 0 yields null without any query.
	 */
	private String get(String key){
		if(key!=null&&mAttachmentID>=0){
			return mDbHelper.getScalar("SELECT "+key+" FROM tblAttachment WHERE _id=?", String.valueOf(mAttachmentID));
		}
		return null;
	}

	protected String getData1(){
		return getData(1);
	}

	protected String getData2(){
		return getData(2);
	}

	protected String getData3(){
		return getData(3);
	}

	public long getID(){
		if(mAttachmentID==-1){
			mAttachmentID = createAttachmentRecord();
		}
		return mAttachmentID;
	}


	/**
	 * @return always returns mAttachmentID as a string
	 */
	public String getStringID(){
		return String.valueOf(mAttachmentID);
	}


	/**
	 * Returns -1 for a missing or non-numeric value, so a stored -1 reads the same as no value.
	 */
	public int getInt(String key){
		String val = get(key);
		if(val == null){
			return -1;
		}else
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			return -1;
		}
	}


	public long getLong(String key){
		String val = get(key);
		if(val == null){
			return -1;
		}else
		try {
			return Long.parseLong(val);
		} catch (Exception e) {
			return -1;
		}
	}

	public int getTypeID(){
		return getInt("TypeID");
	}

	public long getGroupID(){
		return getLong("AttachmentGroupID");
	}

	public long getUserID(){
		return getLong("UserID");
	}

	/**
	 * With no UserID, or an unparsable one, this builds User(mCtx) rather than looking up an id.
	 */
	public User getUser(){
		long ID = getUserID();
		if(ID == -1){
			return new User(mCtx);
		}else
		return new User(mCtx, ID);
	}

	/**
	 * Inserts the row first if needed. It returns true only when the Execute result's getInt() is
	 * above zero, so an update against a hard-deleted id returns false.
	 */
	public boolean set(String key, String value){
		if(mAttachmentID==-1){
			mAttachmentID = createAttachmentRecord();
		}
		SQLiteUpdateStatement us = new SQLiteUpdateStatement();
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		// Every set refreshes UpdateDate along with the changed column.
		cv.put("UpdateDate", DataHelpers.convertDate(Calendar.getInstance()));
		us.setContentValues(cv);
		us.setTable("tblAttachment");
		us.setWhereClause("_id=?");
		us.setArguments(String.valueOf(mAttachmentID));
		return mDbHelper.Execute(false, us).getInt() > 0;
	}

	protected boolean setGroupID(long groupID){
		return set("AttachmentGroupID", String.valueOf(groupID));
	}

	private boolean setData(int i, String value){
		return set(getAttachmentColumn(i), value);
	}


	protected boolean setData1(String value){
		return setData(1, value);
	}

	protected boolean setData2(String value){
		return setData(2, value);
	}

	protected boolean setData3(String value){
		return setData(3, value);
	}


	protected boolean setUser(User user){
		return set("UserID", String.valueOf(user.getID()));
	}


	public Date getCreateDate(){
		return DataHelpers.convertDate(get("CreateDate"));
	}


	public Date getUpdateDate(){
		return DataHelpers.convertDate(get("UpdateDate"));
	}


	public Date getDeleteDate(){
		return DataHelpers.convertDate(get("DeleteDate"));
	}




	/**
	 * CreateDate and UpdateDate get the same timestamp. Only TypeID is filled otherwise, so group
	 * and data columns start empty.
	 */
	private long createAttachmentRecord(){
		SQLiteInsertStatement sql = new SQLiteInsertStatement();
		sql.setTable("tblAttachment");
		String now = DataHelpers.dateNow();
		ContentValues cv = new ContentValues();
		cv.put("CreateDate", now);
		cv.put("UpdateDate", now);
		cv.put("TypeID", Integer.valueOf(mAttachmentType));
		sql.setContentValues(cv);

		return mDbHelper.Execute(false, sql).getInsertedId();
	}


	public boolean DeleteAttachment(){
		return DeleteAttachment(false);
	}


	/**
	 * A hard delete removes the row and returns true whatever Execute did, while mAttachmentID
	 * keeps its old value. A soft delete returns set's result.
	 */
	public boolean DeleteAttachment(boolean hardDelete){
		if(hardDelete){
			SQLiteDeleteStatement sql = new SQLiteDeleteStatement("tblAttachment", "_id=?");
			sql.setArguments(String.valueOf(mAttachmentID));
			mDbHelper.Execute(false, sql);
		}else{
			return set("DeleteDate", DataHelpers.dateNow());
		}
		return true;
	}

	/**
	 * Slots 0 to 9 map to AttachmentData0 to AttachmentData9; for example, 2 gives
	 * AttachmentData2. Any other value gives null.
	 */
	private String getAttachmentColumn(int i) {
		String col = null;
		switch(i)
		{
			case 0:
				col = "AttachmentData0";
				break;
			case 1:
				col = "AttachmentData1";
				break;
			case 2:
				col = "AttachmentData2";
				break;
			case 3:
				col = "AttachmentData3";
				break;
			case 4:
				col = "AttachmentData4";
				break;
			case 5:
				col = "AttachmentData5";
				break;
			case 6:
				col = "AttachmentData6";
				break;
			case 7:
				col = "AttachmentData7";
				break;
			case 8:
				col = "AttachmentData8";
				break;
			case 9:
				col = "AttachmentData9";
				break;
			default:
				col = null;
				break;
		}
		return col;
	}


	/**
	 * Fixed label for the base type.
	 */
	public String GetName() {
		return "Base attachment";
	}
}
