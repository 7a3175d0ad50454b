/*
 * Stand-in for Google Mobile Ads (not served by any registry): a plain ad service in which
 * every load answers no fill, so no ad is ever shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
