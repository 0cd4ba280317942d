// Stand-in for the Chartboost ad SDK (ad service, not rebuilt): shows no ad.
package com.chartboost.sdk;

public final class Chartboost {
    private Chartboost() {
    }

    public static void showInterstitial(String location) {
    }
}
