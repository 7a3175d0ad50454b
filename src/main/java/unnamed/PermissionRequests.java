package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Asks the user for permissions; the answer comes to onRequestPermissionsResult. */
public final class PermissionRequests {
    private PermissionRequests() {
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
