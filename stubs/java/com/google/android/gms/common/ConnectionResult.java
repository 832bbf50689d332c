// Stand-in for Google Play services base (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
