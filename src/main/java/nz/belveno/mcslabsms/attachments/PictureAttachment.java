/*
 * Keeps a picture attachment's file path in the base record's first data field and works with the
 * image file at that path. createAttachmentFile makes an empty, time-stamped PNG under the
 * Belveno/Images directory of the storage path and stores its path. getFile, getUri, GetName and
 * getBitmap all derive from that stored path and return null while none is set. scaleDownBitmap
 * reads the image through getBitmap and rewrites the same file.
 */
package nz.belveno.mcslabsms.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Helpers;

public class PictureAttachment extends Attachment {
    /**
     * Type code passed to the Attachment base constructor; the sibling classes use 3 for sound and
     * 4 for video.
     */
    public static final int ATTACHMENT_TYPE = 2;
    public static final long MAX_FILE_SIZE_KB = 512;

    public PictureAttachment(Context context, DbHelper helper) {
        super(context, helper, ATTACHMENT_TYPE);
    }

    public PictureAttachment(Context context, DbHelper helper, long id) {
        super(context, helper, ATTACHMENT_TYPE, id);
    }

    /**
     * Rewraps an existing attachment's context, helper and id as a picture, always passing type 2
     * whatever type the source carried.
     */
    public PictureAttachment(Attachment attachment) {
        super(attachment.mCtx, attachment.getDbHelper(), ATTACHMENT_TYPE, attachment.getID());
    }

    /**
     * Stores file.toString(), the path exactly as the File was built, so a relative File gives a
     * relative stored path.
     */
    public void setFile(File file) {
        setData1(file.toString());
    }

    public File createAttachmentFile() {
        File dir = new File(Helpers.getStoragePath(mCtx) + "/Belveno/Images/");
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File file;
        // The name is the current time in milliseconds plus "_picture.png", e.g.
        // 12345_picture.png; two calls in the same millisecond get the same name, and the exists
        // check below then reuses that file.
        String filename = Calendar.getInstance().getTimeInMillis() + "_picture.png";

        file = new File(dir, filename);
        if(!file.exists()) {
            try {
                // A failed creation is only printed; the path is still stored and the File still
                // returned.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The stored path is rebuilt from the same storage-path text used for dir, plus the file
        // name, rather than taken from the File.
        setData1(Helpers.getStoragePath(mCtx) + "/Belveno/Images/" + filename);

        return file;
    }

    public File getFile() {
        if(getData1() != null) {
            // Builds the File without checking that it exists.
            return new File(getData1());
        } else {
            return null;
        }
    }

    public Uri getUri() {
        if(getFile() != null) {
            return Uri.fromFile(getFile());
        } else {
            return null;
        }
    }

    /**
     * Overwrites the attachment file in place with a 600x800 PNG, whatever the source aspect
     * ratio. A file that is missing or can't be decoded is left as it is.
     */
    public void scaleDownBitmap() {
        Bitmap b = getBitmap();
        if (b == null) {
            return;
        }
        // Filter false scales without bilinear filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(b, 600, 800, false);
        // FileOutputStream truncates the existing file, and try-with-resources closes it even if
        // compress throws; PNG is lossless, so the quality value 90 is ignored.
        try (FileOutputStream fout = new FileOutputStream(getFile())) {
            scaled.compress(Bitmap.CompressFormat.PNG, 90, fout);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String GetName() {
        File file = getFile();
        if(file == null) {
            return null;
        } else {
            return file.getName();
        }
    }

    /**
     * Decodes the image at full size with default options; returns null when no path is stored,
     * the file can't be opened, or decodeStream can't decode the data.
     */
    public Bitmap getBitmap() {
        File file = getFile();
        if(file != null) {
            Bitmap bitmap = null;

            File imgFile = getFile();
            BitmapFactory.Options options = new BitmapFactory.Options();
            try (FileInputStream in = new FileInputStream(imgFile)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch(IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        return null;
    }
}
