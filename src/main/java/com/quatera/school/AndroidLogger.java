/*
 * Static helpers that write to Android's debug log under the tag SCHOOL only when PackageType
 * reports a debug-mode package, and otherwise drop the message.
 */
package com.quatera.school;

import android.util.Log;

import com.quatera.school.framework.PackageType;

/**
 * Androidで使用する Logger
 */
public class AndroidLogger {
    public static void log(final String message) {
        if (PackageType.isDebugModePackage()) {
            Log.d("SCHOOL", message);
        }
    }

    public static void log(final String message, final Throwable th) {
        if (PackageType.isDebugModePackage()) {
            Log.d("SCHOOL", message, th);
        }
    }

    private AndroidLogger() {
    }
}
