/*
 * Stand-in for Google Play services' ConnectionResult (the old location API is no longer served).
 * The stand-in client never fails to connect, so this carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
