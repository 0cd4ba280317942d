/*
 * Declares a request-code constant and a static dispatch entry point.
 */
package com.quatera.school;

public class PermissionDispatcher {
    public static void dispatch(int requestCode) {
    }

    public interface RequestCodes {
        int CHARTBOOST_SHOW_INTERSTITIAL = 3000;
    }
}
