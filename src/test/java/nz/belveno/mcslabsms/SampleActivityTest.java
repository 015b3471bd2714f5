package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nz.belveno.mcslabsms.barcode.IntentIntegrator;
import nz.norberel.helpers.Storage;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    @Test
    public void barcodeScanFillsTheBarcodeField() {
        Storage.init(RuntimeEnvironment.getApplication());
        Storage.set("ABBREV", "JD");
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, new Intent().putExtra("Standalone", true)).setup().get();
        final EditText barcode = activity.findViewById(R.id.barcodeText);
        Idle.until(() -> barcode.getText().length() > 0);

        activity.findViewById(R.id.barcodeButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.ACTION_SCAN, scan.intent.getAction());
        assertEquals(195543262, scan.requestCode);

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CONTAINER-42"));
        assertEquals("CONTAINER-42", barcode.getText().toString());
    }
}
