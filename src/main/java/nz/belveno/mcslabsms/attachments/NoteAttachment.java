/*
 * A note attachment of TypeID 1, whose text is kept in AttachmentData1; AttachmentAdapter leaves
 * notes out of its list.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;

import nz.norberel.DatabaseHelper.DbHelper;

public class NoteAttachment extends Attachment {
	public static final int	ATTACHMENT_TYPE	= 1;

	/**
	 * Inserts a new note row at once.
	 */
	public NoteAttachment(Context ctx, DbHelper dbHelper) {
		super(ctx, dbHelper, ATTACHMENT_TYPE);
	}

	public NoteAttachment(Context ctx, DbHelper dbHelper, long attachmentID) {
		super(ctx, dbHelper, ATTACHMENT_TYPE, attachmentID);
	}

	public void setNote(String note) {
		setData1(note);
	}

	public String getNote() {
		return getData1();
	}
}
