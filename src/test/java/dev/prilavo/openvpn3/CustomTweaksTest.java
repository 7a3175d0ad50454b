/*
 * Exercises Main's custom tweaks panel with the test config loaded. start() writes the config and
 * starts Main before each test, and stop() closes it afterwards; a restart in the middle of a test
 * (Android.stop then startMain) checks what is read back from files. Each tweak is a JSONObject
 * row in the custom_networks spinner: names() reads the name field from the spinner, and saved()
 * reads the array Main writes to its tweaks file. Dialogs are reached through open(), which clicks
 * a button, runs the looper and takes the latest dialog, so the order of clicks decides which
 * dialog each helper sees.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.core.InjectorService;
import dev.mawa.friends.vpn.pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigBuilder;
import unnamed.StringDecoder;

/** The user's custom tweaks (show/hide, switch, add, edit, delete, connect, payload generator). */
@RunWith(RobolectricTestRunner.class)
public class CustomTweaksTest {
    /**
     * The key of a tweak's name in its JSONObject.
     */
    private static final String NAME = StringDecoder.decode(8646644130399688567L);
    /**
     * The key of a tweak's payload in its JSONObject.
     */
    private static final String PAYLOAD = StringDecoder.decode(8646644023025506167L);

    private Main main;

    @Before
    public void start() throws Exception {
        Android.writeConfig();
        main = Android.startMain();
    }

    @After
    public void stop() {
        Android.stop();
    }

    @Test
    public void showHideAndSwitchSurviveRestart() {
        // The show button lives in the dialog that b_tweaks opens.
        open(R.id.b_tweaks).findViewById(R.id.show_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_network_layout).getVisibility());
        // Turning the switch on replaces the payload spinner with the tweaks spinner, as
        // assertSwitchOn checks.
        main.findViewById(R.id.n_customtweaks).performClick();
        assertSwitchOn();

        Android.stop();
        // Visibility and the switch must come back after a restart, so both are stored rather than
        // held only in Main.
        main = Android.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_network_layout).getVisibility());
        assertSwitchOn();

        open(R.id.b_tweaks).findViewById(R.id.hide_btn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.custom_network_layout).getVisibility());
    }

    @Test
    public void addEditConnectDelete() throws Exception {
        open(R.id.b_tweaks).findViewById(R.id.show_btn).performClick();
        main.findViewById(R.id.n_customtweaks).performClick();

        // refusals, then an HTTP tweak (mode 0), which needs no payload
        Dialog add = open(R.id.custom_add_tweaks);
        // The same add dialog takes every save attempt below, so each step adds to the fields of
        // the one before.
        View save = add.findViewById(R.id.custok_tweak_save);
        save.performClick();
        // An empty name is refused first.
        assertToast(8646661812780046199L);
        type(add, R.id.custom_tweak_name, "plain");
        mode(add, 1);
        save.performClick();
        // With a name, mode 1 is refused for lack of a payload, and mode 2 for its own reason;
        // mode 0 saves with no payload.
        assertToast(8646661563671943031L);
        mode(add, 2);
        save.performClick();
        assertToast(8646662392600631159L);
        mode(add, 0);
        save.performClick();
        Spinner networks = main.findViewById(R.id.custom_networks);
        // The list holds only "plain", so none of the refused saves left an entry behind.
        assertEquals(List.of("plain"), names(networks));

        // a mode-2 tweak with a generated payload and its own proxy
        add = open(R.id.custom_add_tweaks);
        mode(add, 2);
        add.findViewById(R.id.custom_tweak_generate).performClick();
        // Cancelling the generator must leave the payload field empty.
        generatorButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(add, R.id.custom_tweak_edit));
        add.findViewById(R.id.custom_tweak_generate).performClick();
        // The generator's form is the latest dialog; its first Spinner is the method and its first
        // EditText the host, as find() walks depth first.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Spinner method = find(form, Spinner.class);
        method.setSelection(1);
        find(form, EditText.class).setText("front.example");
        generatorButton(DialogInterface.BUTTON_POSITIVE);
        String generated = text(add, R.id.custom_tweak_edit);
        // The generated payload starts with the chosen method and a space, and contains the host
        // typed in.
        assertTrue(generated, generated.startsWith(method.getSelectedItem() + " ") && generated.contains("front.example"));
        type(add, R.id.custom_tweak_name, "mine");
        type(add, R.id.custom_tweak_info, "note");
        ((Switch) add.findViewById(R.id.custom_tweak_default_proxy)).setChecked(false);
        // With the default proxy switched off, the tweak keeps its own proxy host and port.
        type(add, R.id.custom_tweak_proxy, "127.0.0.1");
        type(add, R.id.custom_tweak_proxy_port, "3128");
        add.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals(List.of("plain", "mine"), names(networks));
        // A new tweak is appended at the end and becomes the selected one.
        assertEquals("mine", ((JSONObject) networks.getSelectedItem()).getString(NAME));

        Dialog edit = open(R.id.custom_edit_tweaks);
        // The edit dialog opens on the selected tweak, "mine", with every field filled from it.
        assertEquals(List.of("mine", generated, "note", "127.0.0.1", "3128"), List.of(text(edit, R.id.custom_tweak_name),
                text(edit, R.id.custom_tweak_edit), text(edit, R.id.custom_tweak_info),
                text(edit, R.id.custom_tweak_proxy), text(edit, R.id.custom_tweak_proxy_port)));
        assertEquals(2, ((Spinner) edit.findViewById(R.id.custom_tweak_mode)).getSelectedItemPosition());
        type(edit, R.id.custom_tweak_edit, "GET / [protocol][crlf][crlf]");
        edit.findViewById(R.id.custok_tweak_save).performClick();
        // Still two entries after the edit, and "mine" is at index 1 with the new payload, so
        // saving an edit replaces the entry in place.
        JSONArray saved = saved();
        assertEquals(2, saved.length());
        assertEquals("mine", saved.getJSONObject(1).getString(NAME));
        assertEquals("GET / [protocol][crlf][crlf]", saved.getJSONObject(1).getString(PAYLOAD));

        main.findViewById(R.id.connect).performClick();
        ConfigBuilder config = ConfigBuilder.getInstance(main);
        // Connecting with the tweaks switch on takes the type, payload and proxy from the selected
        // tweak; the request host comes out as bug.example.
        assertEquals(2, config.getTunnelType());
        assertEquals("GET / [protocol][crlf][crlf]", config.getPayload());
        assertEquals("127.0.0.1", config.getProxyHost());
        assertEquals("3128", config.getProxyPort());
        assertEquals("bug.example", config.getRequestHost());
        // Robolectric lists the bound services too: Main's start comes last
        List<Intent> services = shadowOf(main.getApplication()).getAllStartedServices();
        Intent started = services.get(services.size() - 1);
        assertEquals(InjectorService.class.getName(), started.getComponent().getClassName());
        assertEquals(StringDecoder.decode(8646642025865713527L), started.getAction());

        // a restart ends the connection's locked screen; the tweaks come back from the file
        Android.stop();
        main = Android.startMain();
        networks = main.findViewById(R.id.custom_networks);
        assertEquals(List.of("plain", "mine"), names(networks));
        // Selects "mine"; deleting asks for confirmation first, and the positive button below
        // confirms it.
        networks.setSelection(1);
        main.findViewById(R.id.custom_delete_tweaks).performClick();
        Android.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Android.idle();
        // Both the spinner and the file drop to the one remaining tweak.
        assertEquals(List.of("plain"), names(networks));
        assertEquals(1, saved().length());
        assertEquals("plain", saved().getJSONObject(0).getString(NAME));

        // editing the mode-0 tweak, which has no proxy, replaces it
        open(R.id.custom_edit_tweaks).findViewById(R.id.custok_tweak_save).performClick();
        // Still one entry named "plain", not a copy beside it.
        assertEquals(List.of("plain"), names(networks));
    }

    private void assertSwitchOn() {
        assertTrue(((Switch) main.findViewById(R.id.n_customtweaks)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_networks).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.payload_spin).getVisibility());
    }

    private Dialog open(int button) {
        main.findViewById(button).performClick();
        // Runs the looper so the dialog the click posts is shown before it is taken.
        Android.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * For the latest AlertDialog, which here is the payload generator; the idle lets its result
     * reach the add dialog.
     */
    private static void generatorButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Android.idle();
    }

    private static void assertToast(long id) {
        assertEquals(StringDecoder.decode(id), ShadowToast.getTextOfLatestToast());
    }

    private static void mode(Dialog dialog, int position) {
        ((Spinner) dialog.findViewById(R.id.custom_tweak_mode)).setSelection(position);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(((JSONObject) spinner.getItemAtPosition(i)).optString(NAME));
        }
        return names;
    }

    /** The user's tweaks as written to the custom tweaks file. */
    private JSONArray saved() throws Exception {
        // The file Main writes the user's tweaks to, in its files directory.
        File file = new File(main.getFilesDir(), StringDecoder.decode(8646753656360703863L));
        // The file holds a JSON object, and the tweaks are the array under its key.
        return new JSONObject(Files.readString(file.toPath())).getJSONArray(StringDecoder.decode(8646769818322638711L));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Android.find walks depth first, so this returns the first view of that type, or null
        // cast to T.
        return type.cast(Android.find(view, type::isInstance));
    }
}
