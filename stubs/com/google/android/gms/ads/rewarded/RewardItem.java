/*
 * Stand-in for Google Mobile Ads (not served by any registry): a plain ad service in which
 * every load answers no fill, so no ad is ever shown.
 */
package com.google.android.gms.ads.rewarded;

/** The reward a user earned; never handed out, as no ad is shown. */
public interface RewardItem {
}
