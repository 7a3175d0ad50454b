package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/** Shows the payloads by the name that Main reads in setPayloadName. */
public class PayloadAdapter extends JsonNameAdapter {
    public PayloadAdapter(Context context, ArrayList<JSONObject> payloads) {
        super(context, payloads, StringDecoder.decode(8646635673609082743L));
    }
}
