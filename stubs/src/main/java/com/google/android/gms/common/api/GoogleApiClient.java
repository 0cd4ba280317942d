// Stand-in for Google Play services' GoogleApiClient (sign-in service, not rebuilt): it never connects.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    public boolean isConnected() {
        return false;
    }
}
