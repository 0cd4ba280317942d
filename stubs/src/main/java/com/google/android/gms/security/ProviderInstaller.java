// Stand-in for Google Play services' ProviderInstaller (no Play services here): the JVM's security provider is used as it is.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) {
    }
}
