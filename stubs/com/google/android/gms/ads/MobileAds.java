/*
 * Stand-in for Google Mobile Ads (not served by any registry): a plain ad service in which
 * every load answers no fill, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
