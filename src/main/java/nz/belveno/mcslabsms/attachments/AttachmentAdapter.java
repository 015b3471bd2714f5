/*
 * Adapts a group's attachments, with notes left out, to a list of AttachmentView rows. It works
 * from an array snapshot that GetAttachments rebuilds from the database on each refresh. Removing
 * a row deletes it through the group, reloads the snapshot and notifies both the listeners and the
 * list.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {


	private Context mCtx = null;

	private AttachmentGroup mAttachmentGroup;

	private Attachment[] mAttachments;

	private OnZeroAttachmentsListener mOnZeroAttachmentsListener = null;

	private OnDataChangeListener mOnDataChangeListener = null;

	public interface OnDataChangeListener{
		public void OnDataChange();
	}

	public interface OnZeroAttachmentsListener{
		public void OnZeroAttachments();
	}

	public void setOnDataChangeListener(OnDataChangeListener l){
		mOnDataChangeListener = l;
	}

	public void setOnZeroAttachmentsListener(OnZeroAttachmentsListener l){
		mOnZeroAttachmentsListener = l;
	}

	public AttachmentAdapter(Context ctx, AttachmentGroup ag) {
		mCtx = ctx;
		mAttachmentGroup = ag;
		// The snapshot is taken once here and changes only through RefreshDataSet.
		mAttachments = GetAttachments();
	}

	/**
	 * The position indexes the current snapshot. The group deletes the row only if it still
	 * carries this group's id, and the refresh then fires the data-change listener.
	 */
	public void RemoveAttachment(int position){
		Log.w("AttachmentAdapter","Removing attachment with position "+position+" and id "+mAttachments[position].getStringID());
		mAttachmentGroup.RemoveAttachment(mAttachments[position].getStringID());
		RefreshDataSet(true);
	}

	public void SetAttachmentGroup(AttachmentGroup ag){
		mAttachmentGroup = ag;
		RefreshDataSet(false);
	}

	private Attachment[] GetAttachments(){
		List<Attachment> attachments = new ArrayList<Attachment>();
		for(Attachment attach:mAttachmentGroup.getAttachments()){
			// Notes (type 1) are not listed
			if(attach.getTypeID()!=NoteAttachment.ATTACHMENT_TYPE){
				attachments.add(attach);
			}
		}
		return attachments.toArray(new Attachment[0]);
	}

	/**
	 * The zero listener fires on every refresh that finds an empty list, including after a group
	 * swap. The data-change listener fires only when the flag is true. notifyDataSetChanged comes
	 * last, so the list reads the new array.
	 */
	public void RefreshDataSet(boolean onDataChangedlistener){
		mAttachments = GetAttachments();
		if(mAttachments.length==0)
			if(mOnZeroAttachmentsListener!=null)
				mOnZeroAttachmentsListener.OnZeroAttachments();
		if(mOnDataChangeListener!=null&&onDataChangedlistener)
			mOnDataChangeListener.OnDataChange();
		notifyDataSetChanged();
	}

	public int getCount(){
		return mAttachments.length;
	}

	public Attachment getItem(int position){
		return mAttachments[position];
	}

	/**
	 * Ids come from existing rows, so getID returns them without inserting.
	 */
	public long getItemId(int position){
		return mAttachments[position].getID();
	}

	/**
	 * A recycled row is rebound through setAttachment instead of being rebuilt.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(convertView==null){
			v =  new AttachmentView(mCtx, this, mAttachments[position], position);
		}else{
			v = (AttachmentView)convertView;
			((AttachmentView)v).setAttachment(mAttachments[position]);
		}

		return v;
	}

}
