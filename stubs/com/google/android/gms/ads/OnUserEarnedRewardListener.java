/*
 * Stand-in for Google Mobile Ads (not served by any registry): a plain ad service in which
 * every load answers no fill, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
