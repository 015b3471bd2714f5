/*
 * Displays one attachment row inflated from R.layout.view_attachment, showing a type label and a
 * name. The delete icon opens a confirmation dialog and, on Yes, asks the adapter to remove the
 * row at this view's position. A click elsewhere on the row goes to the optional click listener. A
 * picture attachment without a name removes itself from the adapter while it is being drawn.
 */
package nz.belveno.mcslabsms.attachments;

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

public class AttachmentView extends RelativeLayout implements View.OnClickListener {

	public Attachment mAttachment;

	public AttachmentAdapter mAdapter;

	public int mPosition = 0;

	public ImageView mDelete;

	public TextView mType;

	public TextView mName;

	public OnAttachmentClickListener mOnAttachmentClickListener = null;

	public interface OnAttachmentClickListener{
		public void OnAttachmentClick(AttachmentAdapter adapter, Attachment attachment, int position);
	}

	/**
	 * With no attachment, drawView returns before inflating anything.
	 */
	public AttachmentView(Context context) {
		super(context);
		drawView();
	}

	public AttachmentView(Context context, AttachmentAdapter adapter, Attachment attachment, int position){
		super(context);
		mAttachment = attachment;
		mAdapter = adapter;
		mPosition = position;
		drawView();
	}


	public void setOnAttachmentClickListener(OnAttachmentClickListener l){
		mOnAttachmentClickListener = l;
	}


	public void drawView(){
		if(mAttachment==null){
			return;
		}

		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates without attaching, then adds the child with full width, aligned to the top.
		View child = layoutInflater.inflate(R.layout.view_attachment, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		addView(child, params);

		// The lookups run after addView so they resolve inside the child just added.
		mDelete = (ImageView)findViewById(R.id.deleteSample);
		mDelete.setOnClickListener(this);
		mType = (TextView)findViewById(R.id.attachmentType);
		mName = (TextView)findViewById(R.id.attachmentName);
		// Sound (3), picture (2) and video (4) attachments get text; notes are not listed.
		if(mAttachment.getTypeID()==SoundAttachment.ATTACHMENT_TYPE){
			mType.setText("Sound attachment");
			mName.setText(mAttachment.GetName());
		}else if(mAttachment.getTypeID()==PictureAttachment.ATTACHMENT_TYPE){
			mType.setText("Picture attachment");
			// The row is soft-deleted, removed through the adapter and refreshed. The method
			// returns before setting a name or the row click listener.
			if(mAttachment.GetName()==null){
				Log.e("AttachmentView", "Attachment has no name, deleting");
				mAttachment.DeleteAttachment();
				mAdapter.RemoveAttachment(mPosition);
				try{
					mAdapter.RefreshDataSet(false);
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			mName.setText(mAttachment.GetName());
		}else if(mAttachment.getTypeID()==VideoAttachment.ATTACHMENT_TYPE){
			mType.setText("Video attachment");
			// Video rows show the file name from the VideoAttachment instead of GetName.
			mName.setText(((VideoAttachment)mAttachment).getFile().getName());
		}
		// The whole row is clickable; onClick tells it apart from the delete icon by id.
		setOnClickListener(this);

	}

	public void setAttachment(Attachment attach){
		mAttachment = attach;
		drawView();
	}

	public void onClick(View src) {
		Log.w("Attachment View","onClick called");
		if(src.getId()==mDelete.getId()){
			Log.w("Attachment View","mDelete clicked");
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setMessage("Are you sure you wish to delete this attachment?\n\nThis can not be undone!");
			// Removal happens only on Yes; No just closes the dialog.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mAdapter.RemoveAttachment(mPosition);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.show();
		}else if(getId()==src.getId()){
			Log.w("Attachment View","View clicked");

			if(mOnAttachmentClickListener!=null){
				mOnAttachmentClickListener.OnAttachmentClick(mAdapter, mAttachment, mPosition);
			}
		}
	}

}
