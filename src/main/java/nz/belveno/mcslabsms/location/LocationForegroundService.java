package nz.belveno.mcslabsms.location;

import android.content.Intent;

/**
 * The track recorder as a started service: startService runs LocationJobService's start work and
 * stopService its stop work.
 */
public class LocationForegroundService extends LocationJobService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStartJob(null);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        onStopJob(null);
        super.onDestroy();
    }
}
