package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dev.mawa.friends.vpn.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the version document at R.string.update_url and reports whether it names a newer version. */
public class AppUpdater {
    public interface Listener {
        void onResult(boolean isUpdateAvailable, String update);
    }

    private final Context context;
    private Listener listener;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void check() {
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET,
                context.getString(R.string.update_url), null,
                this::onVersion, error -> listener.onResult(false, null)));
    }

    private void onVersion(JSONObject version) {
        try {
            long installed = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            if (version.getLong("versionCode") > installed) {
                listener.onResult(true, version.getString("message"));
                return;
            }
        } catch (JSONException | PackageManager.NameNotFoundException ignored) {
        }
        listener.onResult(false, null);
    }
}
