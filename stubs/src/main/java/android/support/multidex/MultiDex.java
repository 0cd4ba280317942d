// Stand-in for the Android support library's MultiDex (served only as an AAR): one JVM class path needs no secondary dex files.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
