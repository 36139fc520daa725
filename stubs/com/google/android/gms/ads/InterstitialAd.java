/*
 * Stand-in for the ad service com.google.android.gms.ads, which is not rebuilt here: it shows no
 * real ad and calls nothing outside.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad that is never shown: show only logs.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Unlike the SDK, this shows nothing and only logs.
     */
    public void show() {
        Log.d("InterstitialAd", "no ad to show for " + adUnitId);
    }
}
