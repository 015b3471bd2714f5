/*
 * Stores where a sound file lives as two base-record fields: the directory in data1 and the file
 * name in data2. getFile joins the two, and getUri and GetName both build on getFile.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import nz.norberel.DatabaseHelper.DbHelper;

public class SoundAttachment extends Attachment {
    public static final int ATTACHMENT_TYPE = 3;

    public SoundAttachment(Context context, DbHelper helper) {
        super(context, helper, ATTACHMENT_TYPE);
    }

    public SoundAttachment(Context context, DbHelper helper, long id) {
        super(context, helper, ATTACHMENT_TYPE, id);
    }

    public SoundAttachment(Attachment attachment) {
        super(attachment.mCtx, attachment.getDbHelper(), ATTACHMENT_TYPE, attachment.getID());
    }

    public void setDirectory(String path) {
        setData1(path);
    }

    public void setFileName(String filename) {
        setData2(filename);
    }

    public String getDirectory() {
        return getData1();
    }

    public String getFileName() {
        return getData2();
    }

    public File getFile() {
        // With a null directory, File(String, String) uses the name alone; a null name makes it
        // throw NullPointerException.
        return new File(getData1(), getData2());
    }

    public Uri getUri() {
        return Uri.fromFile(getFile());
    }

    @Override
    public String GetName() {
        // Returns only the last path element, which is the stored file name unless that name
        // itself contains separators.
        return getFile().getName();
    }
}
