package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

/** A dialog that composes an HTTP payload from a request method and a host. */
public class PayloadGenerator {
    private static final String[] METHODS = {"GET", "POST", "PUT", "HEAD", "CONNECT", "OPTIONS", "TRACE", "PATCH"};

    public interface Listener {
        void onCancel();

        void onGenerated(String payload);
    }

    private final Context context;
    private Listener listener;

    public PayloadGenerator(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        ArrayAdapter<String> methods = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, METHODS);
        methods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner method = new Spinner(context);
        method.setAdapter(methods);
        EditText host = new EditText(context);
        host.setHint("Host, e.g. example.com");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(method);
        layout.addView(host);
        new AlertDialog.Builder(context)
                .setTitle("Payload generator")
                .setView(layout)
                .setPositiveButton("Generate", (dialog, which) ->
                        listener.onGenerated(compose((String) method.getSelectedItem(), host.getText().toString().trim())))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
                .show();
    }

    /** The placeholders ([host_port], [protocol], [crlf]) are expanded by InjectorService. */
    static String compose(String method, String host) {
        if (method.equals("CONNECT")) {
            return "CONNECT [host_port] [protocol][crlf]Host: " + host + "[crlf][crlf]";
        }
        return method + " http://" + host + "/ [protocol][crlf]Host: " + host + "[crlf]X-Online-Host: " + host
                + "[crlf]Connection: Keep-Alive[crlf][crlf]";
    }
}
