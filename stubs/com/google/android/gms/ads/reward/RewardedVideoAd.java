/*
 * Stand-in for the Google Mobile Ads SDK (old API) rewarded ad: it loads and shows as the
 * InterstitialAd stand-in does, telling its own listener.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedVideoAd {

    private final InterstitialAd ad = new InterstitialAd(null);

    public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdOpened() {
                listener.onRewardedVideoAdOpened();
            }

            @Override
            public void onAdClosed() {
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        ad.setAdUnitId(adUnitId);
        ad.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
