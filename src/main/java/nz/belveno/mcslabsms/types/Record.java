/*
 * Wraps one row of tblRecord: getters read each column from the database by the record's _id,
 * while setters only stage values in fields until save writes them. A record starts with id -1 and
 * gets a row, stamped with create, update and record dates, the first time getID or save runs.
 * Initialise loads the sample and attachment groups the row links to, or creates new ones, and
 * save stores their ids with any staged values. delete stamps a delete date, deactivates the
 * linked track and removes the row only when asked.
 */
package nz.belveno.mcslabsms.types;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nz.belveno.mcslabsms.attachments.Attachment;
import nz.belveno.mcslabsms.attachments.AttachmentGroup;
import nz.belveno.mcslabsms.attachments.NoteAttachment;
import nz.belveno.mcslabsms.attachments.PictureAttachment;
import nz.belveno.mcslabsms.attachments.SoundAttachment;
import nz.belveno.mcslabsms.attachments.VideoAttachment;
import nz.belveno.mcslabsms.location.Track;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;

public class Record extends QuickObject {
    private Track mTrack;
    private long mRecordID;
    private String mName;
    private Site mSite;
    private Date mDate;
    private SampleGroup mSampleGroup;
    private AttachmentGroup mAttachmentGroup;
    private Condition mCondition;
    private int mSampleType;

    public Record(Context context, DbHelper dbHelper) {
        super(context, dbHelper);
        mRecordID = -1;
        mName = "";
        Initialise();
    }

    public Record(Context context, DbHelper dbHelper, long ID) {
        super(context, dbHelper);
        mRecordID = ID;
        // null keeps the stored name until setName is called
        mName = null;
        Initialise();
    }

    /**
     * Runs in both constructors; a stored record reads its group ids from its row, while an
     * unsaved one (id -1) gets new, empty groups.
     */
    private void Initialise(){
        mAttachmentGroup = getAttachmentGroup();
        if (mAttachmentGroup == null){
            mAttachmentGroup = new AttachmentGroup(getContext(), getDbHelper());
        }
        mSampleGroup = getSampleGroup();
        if (mSampleGroup == null){
            mSampleGroup = new SampleGroup(getContext(), getDbHelper());
        }
        // 0 means no sample type was staged, so save leaves the SampleType column as it is.
        mSampleType = 0;
    }

    private String get(String columnName) {
        // An unsaved record has no row, so every column read yields null and getLong yields -1.
        if (mRecordID < 0) return null;
        return super.get("tblRecord", columnName, "_id=?", String.valueOf(mRecordID));
    }

    private long getLong(String column) {
        String id = get(column);
        if (id != null) {
            try {
                return Long.parseLong(id);
            } catch (Exception p) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reads the stored column, not mSampleType, so a value given to setSampleType shows here only
     * after save; an empty column gives 0.
     */
    public int getSampleType(){
        String id = get("SampleType");
        if(id!=null&&!id.trim().isEmpty()) {
            return Integer.parseInt(id);
        }else {
            return 0;
        }
    }

    public long getAttachmentGroupID(){
        return getLong("AttachmentGroupID");

    }
    public AttachmentGroup getAttachmentGroup(){
        if(mAttachmentGroup!=null){
            return mAttachmentGroup;
        }
        // -1 covers both an unsaved record and an empty or non-numeric column.
        long id= getAttachmentGroupID();
        if(id==-1){
            mAttachmentGroup = new AttachmentGroup(getContext(),getDbHelper());
        }else {
            mAttachmentGroup = new AttachmentGroup(getContext(), getDbHelper(),id);
        }
        return mAttachmentGroup;
    }

    public long getSampleGroupID(){
        return getLong("SampleGroupID");

    }

    public SampleGroup getSampleGroup(){
        if(mSampleGroup!=null){
            return mSampleGroup;
        }
        long id = getSampleGroupID();
        if(id==-1){
            mSampleGroup = new SampleGroup(getContext(),getDbHelper());
        }else {
            mSampleGroup = new SampleGroup(getContext(), getDbHelper(), id);
        }
        return mSampleGroup;
    }

    /**
     * Calling this on an unsaved record inserts its row as a side effect, so later calls return
     * the same id.
     */
    public long getID() {
        if (mRecordID==-1) {
            mRecordID = createRecord();
        }
        return mRecordID;
    }

    public Site getSite() {
        long id = getLong("SiteID");
        if (id == -1) {
            return null;
        } else {
            return new Site(getContext(),  getDbHelper(), id);
        }
    }

    public Date getDate() {
        return DataHelpers.convertDate(get("Date"));
    }

    public String getCreateDateToDisplay() {
        Date dt = DataHelpers.convertDate(get("CreateDate"));
        // hh is the 12-hour clock paired with the a marker, so a stored time of 14:05 shows as
        // 02:05 PM.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        return formatter.format(dt);
    }

    public Track getTrack() {
        long id = getLong("TrackID");
        if (id == -1) {
            return null;
        } else {
            return new Track(getContext(), id);
        }
    }

    public String getName() {
        return get("Name");
    }

    public NoteAttachment getNote(){
        // type 1 is a note attachment
        String id = get("tblAttachment", "_id", "AttachmentGroupID=? AND TypeID=?", String.valueOf(getAttachmentGroupID()), String.valueOf(NoteAttachment.ATTACHMENT_TYPE));
        // Looks the note up by the group id stored in the row; an unsaved record passes -1 here.
        if (id != null) {
            return new NoteAttachment(getContext(), getDbHelper(), Long.valueOf(id));
        } else {
            return null;
        }
    }

    public Condition getConditions() {
        String conds = get("Conditions");
        if (conds != null) {
            // A stored code with no matching constant becomes Unknown through getFromID.
            return Condition.getFromID(Integer.valueOf(conds));
        } else {
            return Condition.Unknown;
        }
    }

    /**
     * Setters only stage values; getters keep returning stored columns until save writes these.
     */
    public void setSite(Site site) {
        mSite = site;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDate(Calendar calendar){
        mDate = calendar.getTime();
    }

    public void setTrack(Track track) {
        mTrack = track;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setConditions(Condition conditions) {
        mCondition = conditions;
    }

    public void setSampleType(int type){
        mSampleType=type;
    }

    public void addSample(Sample newSample){
        if(mSampleGroup==null){
            mSampleGroup = getSampleGroup();
        }
        mSampleGroup.addSample(newSample);
    }

    public void addAttachment(VideoAttachment newAttachment){
        // Initialise sets mAttachmentGroup in both constructors, so these overloads rely on it
        // being present.
        mAttachmentGroup.AddAttachment(newAttachment);
    }

    public void setNote(NoteAttachment newNoteAttachment){
        // Removes every note in the group whose id differs from the new one, then adds the new
        // note whether or not it was already in the group.
        for(Attachment attachment : mAttachmentGroup.getAttachments()){
            if(attachment.getTypeID()==NoteAttachment.ATTACHMENT_TYPE){
                if(!newNoteAttachment.getStringID().equals(attachment.getStringID())){
                    mAttachmentGroup.RemoveAttachment(attachment.getStringID());
                }
            }
        }
        mAttachmentGroup.AddAttachment(newNoteAttachment);
    }

    public void addAttachment(PictureAttachment newAttachment){
        mAttachmentGroup.AddAttachment(newAttachment);
    }

    public void addAttachment(SoundAttachment newAttachment){
        mAttachmentGroup.AddAttachment(newAttachment);
    }



    public long createRecord() {
        //save it to the DB
        String date = DataHelpers.dateNow();
        ContentValues update = new ContentValues();
        update.put("CreateDate", date);
        update.put("UpdateDate", date);
        update.put("Date", date);
        return insert("tblRecord", update);
    }

    //save record to the DB
    public boolean save(){
        // A new record is inserted first so the update below has an _id to match.
        if(mRecordID== -1){
            mRecordID =createRecord();
        }
        ContentValues update = new ContentValues();
        // Only staged values are written; a null field, or a sample type of 0, leaves its column
        // unchanged, while UpdateDate is refreshed on every save.
        if(mName!=null){
            update.put("Name",mName);
        }
        if(mDate!=null){
            update.put("Date",DataHelpers.convertDate(mDate));
        }
        if(mSampleGroup!=null){
            update.put("SampleGroupID",mSampleGroup.getID());
        }
        if(mAttachmentGroup!=null){
            update.put("AttachmentGroupID",mAttachmentGroup.getID());
        }
        if(mTrack!=null){
            update.put("TrackID",mTrack.getID());
        }
        if(mSite!=null){
            update.put("SiteID",mSite.getID());
        }
        if(mCondition!=null){
            update.put("Conditions",mCondition.getID());
        }
        update.put("UpdateDate", DataHelpers.dateNow());
        if(mSampleType!=0) {
            update.put("SampleType", mSampleType);
        }
        int recordsUpdated = update("tblRecord", update, "_id=?", String.valueOf(mRecordID));
        return (recordsUpdated>0?true:false);
    }

    public boolean delete() {
        return delete(false);
    }

    //delete the record
    //if permanent = true, the record is deleted from the DB
    //if false, the record is just hidden.
    public boolean delete(boolean permanent) {
        //an unsaved record only needs its attachment and sample groups removed
        if(mRecordID==-1){
            if(mAttachmentGroup!=null){
                mAttachmentGroup.delete();
            }
            if(mSampleGroup!=null){
                mSampleGroup.delete();
            }
            return true;
        }
        // The same ContentValues is reused: after the delete date is written to the record, it is
        // emptied and set to Active 0 for the track row.
        ContentValues update = new ContentValues();
        String date = DataHelpers.dateNow();
        update.put("DeleteDate", date);
        // The result comes from this stamp alone, so it reports whether the record row matched,
        // not how the track update or permanent delete went.
        int recordsUpdated = update("tblRecord", update, "_id=?", String.valueOf(mRecordID));
        update.remove("DeleteDate");
        update.put("Active", "0");
        //deactivate track
        String trackGroupID = get("TrackID");
        if(trackGroupID!=null) {
            if (!trackGroupID.isEmpty()) {
                update("tblTrack", update, "_id=?", trackGroupID);
            }
        }
        if(permanent){
            delete("tblRecord","_id=?",String.valueOf(mRecordID));
        }
        return (recordsUpdated>0?true:false);
    }

    public void addAttachment(Attachment attachment) {
        if(mAttachmentGroup==null){
            mAttachmentGroup = new AttachmentGroup(getContext(),getDbHelper());
        }
        mAttachmentGroup.AddAttachment(attachment);
    }

    public boolean cancel() {
        return true;
    }
}
