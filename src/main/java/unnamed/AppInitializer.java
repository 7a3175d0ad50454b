package unnamed;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/** Starts the SDKs the app needs at start-up. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
