package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the result code the availability check answers.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
