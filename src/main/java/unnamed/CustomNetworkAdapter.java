package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/** Shows the user's custom tweaks by their name. */
public class CustomNetworkAdapter extends JsonNameAdapter {
    public CustomNetworkAdapter(Context context, List<JSONObject> networks) {
        super(context, networks, StringDecoder.decode(8646644130399688567L));
    }
}
