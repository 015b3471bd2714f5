package nz.norberel.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;

/**
 * Storage paths, the track start sound and image thumbnails.
 */
public class Helpers {
    /** Longest side of a thumbnail from getPreview, in pixels. */
    private static final int PREVIEW_SIZE = 128;

    /**
     * The storage root the app's folders go under: external storage when it is mounted, else null.
     */
    public static String getStoragePathNoDefault(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The storage root, falling back to the app's own files folder when no storage is mounted.
     */
    public static String getStoragePath(Context context) {
        String path = getStoragePathNoDefault(context);
        return path != null ? path : context.getFilesDir().getAbsolutePath();
    }

    public static void playSound() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }

    /**
     * A thumbnail of the image file the uri points at, or null when it cannot be read.
     */
    public static Bitmap getPreview(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / PREVIEW_SIZE);
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }
}
