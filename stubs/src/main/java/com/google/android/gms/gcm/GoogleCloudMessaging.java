// Stand-in for Google Play services' GoogleCloudMessaging (not served): no push service here.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }
}
