package nz.belveno.mcslabsms;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps GPS status listeners on every API, as a device does for apps that target 30 or lower;
 * Robolectric refuses them above 30.
 */
@Implements(LocationManager.class)
public class GpsStatusShadowLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> mGpsStatusListeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return mGpsStatusListeners.add(listener) || true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        mGpsStatusListeners.remove(listener);
    }
}
