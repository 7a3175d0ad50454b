package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

/** A spinner adapter that shows each entry's name, the string under nameKey. */
public class JsonNameAdapter extends ArrayAdapter<JSONObject> {
    private final String nameKey;

    public JsonNameAdapter(Context context, List<JSONObject> entries, String nameKey) {
        super(context, android.R.layout.simple_spinner_item, entries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.nameKey = nameKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View row, int position) {
        ((TextView) row).setText(getItem(position).optString(nameKey));
        return row;
    }
}
