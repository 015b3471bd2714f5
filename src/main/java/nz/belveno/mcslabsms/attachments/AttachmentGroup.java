/*
 * Groups attachment rows by the AttachmentGroupID column. When no group id exists, it borrows the
 * row id of the first attachment added. Reads and counts query the database for rows with that
 * group id and a null DeleteDate. The in-memory maps filled by AddAttachment are not consulted by
 * those reads. Attachments from the Create methods get their own row at once but join the group
 * only through AddAttachment or setAttachments.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nz.renleto.datatable.DataTable;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;

public class AttachmentGroup {

	private Context mCtx;

	private DbHelper mDbHelper;

	/**
	 * Keyed by the attachment's id as a string; a second add with the same id replaces the entry.
	 */
	private HashMap<String, Attachment> mAttachments = new HashMap<String, Attachment>();

	private HashMap<String, SoundAttachment> mSoundAttachments = new HashMap<String, SoundAttachment>();

	private HashMap<String, VideoAttachment> mVideoAttachments = new HashMap<String, VideoAttachment>();

	private HashMap<String, NoteAttachment> mNoteAttachments = new HashMap<String, NoteAttachment>();

	private HashMap<String, PictureAttachment> mPictureAttachments = new HashMap<String, PictureAttachment>();

	/**
	 * -1 means no group yet. If the first added attachment has id 42, the group id becomes 42 and
	 * that row's AttachmentGroupID is set to 42.
	 */
	private long mAttachmentGroupID = -1;

	public AttachmentGroup(Context ctx, DbHelper dbHelper){
		mCtx = ctx;
		mDbHelper = dbHelper;
	}

	public DbHelper getDbHelper(){
		return mDbHelper;
	}

	public AttachmentGroup(Context ctx, DbHelper dbHelper, long attachmentGroupID) {
		this(ctx, dbHelper);
		mAttachmentGroupID = attachmentGroupID;
	}

	/**
	 * The typed overloads differ only in which map keeps the attachment.
	 */
	public void AddAttachment(SoundAttachment sa){
		if(mAttachmentGroupID == -1){
			mAttachmentGroupID = sa.getID();
		}
		sa.setGroupID(mAttachmentGroupID);
		Log.w("Attachment Group","Attachment Group set to " + sa.getGroupID());
		mSoundAttachments.put(sa.getStringID(), sa);
	}

	public void AddAttachment(NoteAttachment na){
		if(mAttachmentGroupID == -1){
			mAttachmentGroupID = na.getID();
		}
		na.setGroupID(mAttachmentGroupID);
		Log.w("Attachment Group","Attachment Group set to " + na.getGroupID());
		mNoteAttachments.put(na.getStringID(), na);
	}

	public void AddAttachment(VideoAttachment va){
		if(mAttachmentGroupID == -1){
			mAttachmentGroupID = va.getID();
		}
		va.setGroupID(mAttachmentGroupID);
		Log.w("Attachment Group","Attachment Group set to " + va.getGroupID());
		mVideoAttachments.put(va.getStringID(), va);
	}

	public void AddAttachment(PictureAttachment pa){
		if(mAttachmentGroupID == -1){
			mAttachmentGroupID = pa.getID();
		}
		pa.setGroupID(mAttachmentGroupID);
		Log.w("Attachment Group","Attachment Group set to " + pa.getGroupID());
		mPictureAttachments.put(pa.getStringID(), pa);
	}

	/**
	 * Only this overload ignores null.
	 */
	public void AddAttachment(Attachment a){

		if(a==null){
			return;
		}
		if(mAttachmentGroupID == -1){
			mAttachmentGroupID = a.getID();
		}
		a.setGroupID(mAttachmentGroupID);
		Log.w("Attachment Group","Attachment Group set to " + a.getGroupID());
		mAttachments.put(a.getStringID(), a);
	}

	/**
	 * HashMap key order is unspecified, so a position picks an arbitrary entry. This touches only
	 * mAttachments and not the database.
	 */
	public void RemoveAttachment(int position){
		String[] keys = mAttachments.keySet().toArray(new String[0]);
		mAttachments.remove(keys[position]);
	}

	/**
	 * Removes the row outright, but only when it also carries this group's id; no map entry is
	 * removed.
	 */
	public void RemoveAttachment(String attachmentID){
		SQLiteDeleteStatement dss = new SQLiteDeleteStatement();
		dss.setTable("tblAttachment");
		dss.setArguments(attachmentID, String.valueOf(mAttachmentGroupID));
		dss.setWhereClause("_id=? AND AttachmentGroupID=?");
		mDbHelper.Execute(false, dss);
	}

	/**
	 * The new row has no group until it is added.
	 */
	public SoundAttachment CreateSoundAttachment(){
		return new SoundAttachment(mCtx, getDbHelper());
	}

	public VideoAttachment CreateVideoAttachment(){
		return new VideoAttachment(mCtx, getDbHelper());
	}

	public PictureAttachment CreatePictureAttachment(){
		return new PictureAttachment(mCtx, getDbHelper());
	}

	public NoteAttachment CreateNoteAttachment(){
		return new NoteAttachment(mCtx, getDbHelper());
	}

	/**
	 * Writes the group id to each row without filling the maps. An empty array on a group without
	 * an id leaves the id at -1.
	 */
	public void setAttachments(Attachment[] attachments) {
		if(mAttachmentGroupID == -1&&attachments.length>0){
			mAttachmentGroupID = attachments[0].getID();
		}
		for(Attachment attachment:attachments){
			attachment.setGroupID(mAttachmentGroupID);
		}
	}

	public long getID(){
		return mAttachmentGroupID;
	}

	/**
	 * Returns null while the group has no id.
	 */
	private String[] getColumn(String column){
		if(column!=null&&mAttachmentGroupID>=0){
			return mDbHelper.getColumn("SELECT "+column+" FROM tblAttachment WHERE AttachmentGroupID=? AND DeleteDate IS NULL", String.valueOf(mAttachmentGroupID));
		}
		return null;
	}

	/**
	 * Returns an empty array rather than null when the group has no id.
	 */
	public Long[] getAttachmentIDs() {
		String[] result =  getColumn("_id");
		List<Long> attachments = new ArrayList<Long>();
		if(result == null){
			return new Long[0];
		}
		for(String attachment:result){
			attachments.add(Long.valueOf(attachment));
		}
		return attachments.toArray(new Long[0]);
	}


	/**
	 * The TypeID values 3, 2, 4 and 1 map to sound, picture, video and note; rows of any other
	 * type, such as base type 0, are skipped. With no group id the query runs with -1.
	 */
	public Attachment[] getAttachments(){
		DataTable dt = mDbHelper.getDataTable("SELECT _id, TypeID FROM tblAttachment WHERE AttachmentGroupID=? AND DeleteDate IS NULL", String.valueOf(mAttachmentGroupID));
		List<Attachment> al = new ArrayList<Attachment>();
		if(dt.moveToFirst()){
			do{
				if(dt.getLong(1)==3){
					SoundAttachment sa = new SoundAttachment(mCtx, getDbHelper(), dt.getLong(0));
					al.add(sa);
				}else if(dt.getLong(1)==2){
					PictureAttachment pa = new PictureAttachment(mCtx, getDbHelper(), dt.getLong(0));
					al.add(pa);
				}else if(dt.getLong(1)==4){
					VideoAttachment va = new VideoAttachment(mCtx, getDbHelper(), dt.getLong(0));
					al.add(va);
				}else if(dt.getLong(1)==1){
					NoteAttachment na = new NoteAttachment(mCtx, getDbHelper(), dt.getLong(0));
					al.add(na);
				}
			}while(dt.moveToNext());
		}
		return al.toArray(new Attachment[0]);
	}

	/**
	 * -1 counts all live types. A null or unparsable count gives 0.
	 */
	public int getCount(int attachmentType){
		String count = null;
		if(attachmentType==-1){
			count = mDbHelper.getScalar("SELECT COUNT(*) FROM tblAttachment WHERE AttachmentGroupID=? AND DeleteDate IS NULL", String.valueOf(mAttachmentGroupID));

		}else{
			count = mDbHelper.getScalar("SELECT COUNT(*) FROM tblAttachment WHERE AttachmentGroupID=? AND TypeID=? AND DeleteDate IS NULL", String.valueOf(mAttachmentGroupID), String.valueOf(attachmentType));
		}
		if(count == null){
			return 0;
		}else{
			try {
				return Integer.parseInt(count);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public int getSoundAttachmentCount() {
		return getCount(3);
	}

	public int getNoteAttachmentCount() {
		return getCount(1);
	}

	public int getVideoAttachmentCount() {
		return getCount(4);
	}

	public int getPictureAttachmentCount() {
		return getCount(2);
	}

	public int getAttachmentCount(){
		return getCount(-1);
	}


	public void delete(){
		delete(false);
	}


	/**
	 * Removes only the row whose _id equals the group id, leaving any other member rows in place.
	 */
	public void clear(){
		SQLiteDeleteStatement sds = new SQLiteDeleteStatement();
		sds.setTable("tblAttachment");
		sds.setArguments(String.valueOf(mAttachmentGroupID));
		sds.setWhereClause("_id=?");
		mDbHelper.Execute(false, sds);
	}

	/**
	 * Deletes each live member, then resets the id so the next add starts a new group;
	 * soft-deleted rows keep their AttachmentGroupID.
	 */
	public void delete(boolean hardDelete){
		Attachment[] attachments = getAttachments();
		for(Attachment attachment:attachments){
			attachment.DeleteAttachment(hardDelete);
		}
		mAttachmentGroupID = -1;
	}
}
