package nz.belveno.mcslabsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nz.belveno.mcslabsms.location.LocationJobService;
import nz.belveno.mcslabsms.location.LocationService;

/**
 * Dismissing a recording notification sends "CANCELTRACK", which stops the recording; the
 * services end it on their next fix.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("CANCELTRACK".equals(intent.getAction())) {
            LocationJobService.stopRecording();
            LocationService.stopRecording();
        }
    }
}
