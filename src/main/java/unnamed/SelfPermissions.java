package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Whether the app holds a permission. */
public final class SelfPermissions {
    private SelfPermissions() {
    }

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
