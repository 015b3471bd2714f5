/*
 * Stand-in for Google Play services' LocationRequest (the old location API is no longer served):
 * the priority and intervals the stand-in LocationClient asks Android's LocationManager for.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * Android's LocationManager takes no fastest interval, so the stand-in does not use it.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
