package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/** Shows the servers by the name that Main reads in setServerName. */
public class ServerAdapter extends JsonNameAdapter {
    public ServerAdapter(Context context, ArrayList<JSONObject> servers) {
        super(context, servers, StringDecoder.decode(8646636511127705463L));
    }
}
