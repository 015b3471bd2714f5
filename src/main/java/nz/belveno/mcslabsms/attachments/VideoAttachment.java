/*
 * Stores a video's location as one string in data1, either a plain path or a URI string. getUri
 * parses it back, and getFile takes the parsed URI's path component.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import nz.norberel.DatabaseHelper.DbHelper;

public class VideoAttachment extends Attachment {
    public static final int ATTACHMENT_TYPE = 4;

    public VideoAttachment(Context context, DbHelper dbHelper) {
        super(context, dbHelper, ATTACHMENT_TYPE);
    }

    public VideoAttachment(Context context, DbHelper dbHelper, long id) {
        super(context, dbHelper, ATTACHMENT_TYPE, id);
    }

    public void setPath(String path) {
        setData1(path);
    }

    public void setUri(Uri uri) {
        setData1(uri.toString());
    }

    public Uri getUri() {
        return Uri.parse(getData1());
    }

    public File getFile() {
        // A plain absolute path parses to itself as the path part, so values from setPath and from
        // a file URI both resolve here.
        return new File(Uri.parse(getData1()).getPath());
    }
}
