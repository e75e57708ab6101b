/*
 * Stand-in for the Google Mobile Ads SDK (old API) rewarded ad, as InterstitialAd: loading makes it
 * loaded at once, and showing it opens and closes it, each written to the log under the tag "Ads".
 */
package com.google.android.gms.ads.reward;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.i("Ads", "loaded " + adUnitId);
        this.adUnitId = adUnitId;
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            Log.i("Ads", "shown " + adUnitId);
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }
}
