/*
 * Stand-in for Google Play services' LocationListener (the old location API is no longer served).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
