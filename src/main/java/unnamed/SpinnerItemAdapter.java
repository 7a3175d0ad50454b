package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A plain spinner adapter over SpinnerItems. */
public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {
    public SpinnerItemAdapter(Context context, List<SpinnerItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
    }
}
