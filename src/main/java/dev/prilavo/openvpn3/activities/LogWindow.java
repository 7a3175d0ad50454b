package dev.prilavo.openvpn3.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.blinkt.openvpn.core.VpnStatus;

/** Lists the log that VpnStatus keeps, newest last, scrolled to the end. */
public class LogWindow extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, VpnStatus.getLog());
        list.setAdapter(adapter);
        list.setSelection(adapter.getCount() - 1);
        setContentView(list);
    }
}
