package nz.belveno.mcslabsms.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Asks the barcode scanner app for a scan and reads its answer in onActivityResult.
 */
public class IntentIntegrator {
    /** The request code the scan result comes back with. */
    public static final int REQUEST_CODE = 195543262;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static void initiateScan(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No barcode scanner is installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The scan's result for a successful scan request; null for another request or no scan.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
    }
}
