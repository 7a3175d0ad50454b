/*
 * Stand-in for Google Mobile Ads (not served by any registry): a plain ad service in which
 * every load answers no fill, so no ad is ever shown.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
}
