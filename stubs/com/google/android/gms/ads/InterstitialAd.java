/*
 * Stand-in for the Google Mobile Ads SDK (old API), which is not served at that version and whose
 * ad network can't be reached. No ad is fetched or drawn: loading makes the ad loaded at once, and
 * showing it opens and closes it, each written to the log under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "loaded " + adUnitId);
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            Log.i("Ads", "shown " + adUnitId);
            loaded = false;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
