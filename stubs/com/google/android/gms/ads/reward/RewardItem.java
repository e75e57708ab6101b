/*
 * Stand-in for the Google Mobile Ads SDK (old API) reward (see RewardedVideoAd).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
