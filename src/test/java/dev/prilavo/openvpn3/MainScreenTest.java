/*
 * Checks Main's screen from first start to restart: which views show, the first-start notice,
 * saved credentials and choices, the server and payload lists from a config, importing a config
 * file, online updates, the menus, and Main's rules for versions, expiry and the traffic graph.
 * Each test starts Main itself with Android.startMain(), and stopMain() closes it afterwards, so a
 * restart inside a test goes through Android.stop() and then startMain(). Views are found by their
 * exact text through find(), which walks a dialog's decor view depth first.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.github.angads25.filepicker.model.FileListItem;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Calendar;

import de.blinkt.openvpn.core.VpnStatus;
import dev.mawa.friends.vpn.pro.R;
import dev.prilavo.openvpn3.activities.LogWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.StringDecoder;

/** Main's screen, its lists, imports, online checks, menus and dialogs, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void stopMain() {
        Android.stop();
    }

    @Test
    public void firstStartShowsScreenAndNoticeAndRestartKeepsChoices() throws Exception {
        Main main = Android.startMain();
        // All five views must be on screen; isShown also needs every parent to be visible.
        for (int id : new int[]{R.id.vpn_username, R.id.vpn_password, R.id.server_spin, R.id.payload_spin,
                R.id.connect}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertEquals(View.GONE, main.disconnect.getVisibility());
        String title = d(8646769977236428663L);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(find(notice, title));
        assertNotNull(find(notice, d(8646769947171657591L)));
        // The notice's button with this text closes it.
        find(notice, d(8646769509084993399L)).performClick();
        assertFalse(notice.isShowing());
        main.unameET.setText("user");
        main.passET.setText("secret");
        // Saved explicitly, while the log-scale box is stored by its click; the restart below
        // reads both back.
        main.saveCredentials();
        ((CheckBox) main.findViewById(R.id.useLogScale)).performClick();

        Android.stop();
        main = Android.startMain();
        // Across both starts, only one shown dialog carries the notice's title, so the second
        // start does not show the notice again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> find(dialog, title) != null).count());
        assertEquals("user", main.unameET.getText().toString());
        assertEquals("secret", main.passET.getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.useLogScale)).isChecked());
    }

    @Test
    public void configFillsServerAndPayloadListsAndRestartKeepsPositions() throws Exception {
        Android.writeConfig();
        Main main = Android.startMain();
        // Count 2: the random entry at 0 and "Server A" at 1.
        assertEquals(2, main.serverSpinner.getCount()); // the random entry, then the config's server
        assertEquals(d(8646642004390877047L), rowText(main.serverSpinner, 0));
        assertEquals("Server A", rowText(main.serverSpinner, 1));
        assertEquals("HTTP proxy", rowText(main.payloadSpinner, 0)); // sorted by the key, higher first (the file lists SSL first)
        assertEquals("SSL", rowText(main.payloadSpinner, 1));
        // The selected-tunnel text follows the payload selection; the idle after setSelection lets
        // the selection listener run.
        assertEquals(d(8646658617324377975L), text(main, R.id.selected_tunnel));
        main.payloadSpinner.setSelection(1);
        Android.idle();
        assertEquals(d(8646658557194835831L), text(main, R.id.selected_tunnel));
        // The config's version, shown as text.
        assertEquals("7", text(main, R.id.servertextVersion));
        main.serverSpinner.setSelection(1);
        Android.idle();

        Android.stop();
        main = Android.startMain();
        // Both positions come back after the restart.
        assertEquals(1, main.serverSpinner.getSelectedItemPosition());
        assertEquals(1, main.payloadSpinner.getSelectedItemPosition());
    }

    @Test
    public void updateImportsConfigThroughFilePicker() throws Exception {
        // Granted up front so that only the second, hidden permission is left for Main to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A copy of the test config, under a name ending in the suffix the picker accepts.
        String config = "cfg" + d(8646660494225086327L);
        try (InputStream in = getClass().getResourceAsStream("/config.json")) {
            Files.copy(in, new File(storage, config).toPath());
        }
        // An empty JSON object as a second candidate, which Main refuses with the toast checked at
        // the end.
        Files.writeString(new File(storage, "cfg.txt").toPath(), "{}");
        Main main = Android.startMain();
        // No config was written, so the adapter holds just the random entry.
        assertEquals(1, main.sAdapter.getCount()); // only the random entry

        main.findViewById(R.id.b_update).performClick();
        pressButton(DialogInterface.BUTTON_NEGATIVE);
        // the hidden permission name is not granted: Main asks, Android answers
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // 99 is the request code Main uses for this permission request.
        assertEquals(99, asked.requestCode);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Picking the copied config fills the server list just as loading it at start does.
        pickFile(config);
        assertEquals(2, main.serverSpinner.getCount());
        assertEquals("Server A", rowText(main.serverSpinner, 1));
        assertEquals("7", text(main, R.id.servertextVersion));

        // Opened directly; the permission was granted by the answer above.
        main.showFilePicker();
        pickFile("cfg.txt");
        assertEquals(d(8646660279476721527L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineUpdateAndAccountCheckEndInErrorPath() throws Exception {
        Main main = Android.startMain();
        main.findViewById(R.id.b_update).performClick();
        // The positive button starts the online update; its progress dialog carries this hidden
        // text.
        pressButton(DialogInterface.BUTTON_POSITIVE);
        Dialog fetching = ShadowDialog.getLatestDialog();
        assertNotNull(find(fetching, d(8646765373031487351L)));
        // waitFor gives up after 10 s without failing, so the assertFalse below is what fails the
        // test when the dialog stays open.
        Android.waitFor(() -> !fetching.isShowing());
        assertFalse(fetching.isShowing());

        main.unameET.setText(""); // no account check
        // Counts live Volley dispatcher threads before the resume, so the check after it can
        // compare against this number.
        long dispatchers = dispatchers();
        Android.controller.pause().resume(); // the config and the remote text are fetched again
        // The count may not grow: the resume's fetches leave no more live dispatcher threads than
        // there were.
        assertTrue(dispatchers() <= dispatchers);

        main.unameET.setText("user");
        main.passET.setText("secret");
        Android.controller.pause().resume(); // checkAccountStatus goes out to the hidden address
        // A short wait lets the request's response or error be delivered; the idle then runs it on
        // the main thread. The test passes if nothing throws.
        Thread.sleep(300);
        Android.idle();
    }

    @Test
    public void menusOpenNotificationsLogsExitAndClearData() {
        Main main = Android.startMain();
        main.findViewById(R.id.menu_notif).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog(), d(8646770350898583415L)));

        main.findViewById(R.id.menu_logs).performClick();
        Intent logs = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, LogWindow.class), logs.getComponent());
        // Logged before LogWindow is built, so it is the last line in its list.
        VpnStatus.logInfo("a logged line");
        LogWindow window = Robolectric.buildActivity(LogWindow.class, logs).setup().get();
        // The list is the first child of the content view.
        ListView lines = (ListView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("a logged line", lines.getItemAtPosition(lines.getCount() - 1));

        main.findViewById(R.id.b_about).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog(), d(8646657290179483511L)));
        pressButton(DialogInterface.BUTTON_NEGATIVE);
        // The about dialog's negative button starts an activity with this action.
        assertEquals(d(8646656770488440695L), shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.b_update).performClick();
        // The update dialog's neutral button opens a dialog with this hidden text.
        pressButton(DialogInterface.BUTTON_NEUTRAL);
        assertNotNull(find(ShadowDialog.getLatestDialog(), d(8646744048518862711L)));
    }

    @Test
    public void versionExpiryAndGraphRules() {
        Main main = Android.startMain();
        // Main splits the current version on one hidden token and the other version on another
        String current = d(8646765948557105015L);
        String other = d(8646765961442006903L);
        // Parts compare as numbers. [3,10] against [3,10] is not newer; [3,10] against [3,9] is,
        // even though the text "10" sorts before "9"; [3,9] against [3,10] is not. A missing part
        // counts as lower, so [3,1] is newer than [3], and [3] is not newer than [3,1].
        assertFalse(main.isVersionNewer("3" + current + "10", "3" + other + "10"));
        assertTrue(main.isVersionNewer("3" + current + "10", "3" + other + "9"));
        assertFalse(main.isVersionNewer("3" + current + "9", "3" + other + "10"));
        assertTrue(main.isVersionNewer("3" + current + "1", "3"));
        assertFalse(main.isVersionNewer("3", "3" + other + "1"));

        // date and rest split on one token, the date's parts on another; the time is the second word
        String part = d(8646764986484430711L);
        Calendar day = Calendar.getInstance();
        // Five days ahead of now, so the expiry falls in the future.
        day.add(Calendar.DAY_OF_MONTH, 5);
        // Calendar months start at 0, hence the +1 to get a calendar month number.
        main.showExpiry(day.get(Calendar.YEAR) + part + (day.get(Calendar.MONTH) + 1) + part
                + day.get(Calendar.DAY_OF_MONTH) + d(8646765046613972855L) + " " + d(8646763981462083447L));
        // whole days left (just under 5); the hidden format takes the count
        assertEquals(d(8646763985757050743L) + String.format(d(8646764995074365303L), 4L),
                text(main, R.id.textExpiry));
        assertEquals(d(8646764157555742583L), text(main, R.id.time_text));

        Main.GraphAdapter graph = main.graphAdapter;
        // The results fit dividing by 3072 while the value is at least 3072: 3071 stays 3071; 3072
        // becomes 1; 5 × 3072 + 100 = 15460 becomes 5 by integer division; 7 × 3072 × 3072 divides
        // twice, down to 7.
        assertEquals(3071, graph.scaleBytes(3071L, true));
        assertEquals(1, graph.scaleBytes(3072L, true));
        assertEquals(5, graph.scaleBytes(5 * 3072L + 100, true));
        assertEquals(7, graph.scaleBytes(7 * 3072L * 3072, true));
        // getView with a null convertView builds a fresh row, so its chart can be read.
        View item = graph.getView(0, null, main.graphListView);
        YAxis right = ((LineChart) item.findViewById(R.id.chart)).getAxisRight();
        IAxisValueFormatter format = right.getValueFormatter();
        // The right axis shows each value divided by 2048: 1024 shows as 0.5 and 4096 as 2.0, each
        // in its own format.
        assertEquals(new DecimalFormat(d(8646659381828556663L)).format(0.5), format.getFormattedValue(1024f, right));
        assertEquals(String.format(d(8646659055411042167L), 2.0), format.getFormattedValue(4096f, right));
    }

    private static String d(long id) {
        return StringDecoder.decode(id);
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String rowText(Spinner spinner, int position) {
        // Reads the row the adapter draws for that position, whatever is currently selected.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    /** Live Volley network threads: each request queue starts its own. */
    private static long dispatchers() {
        // Counts every thread in the JVM that is a NetworkDispatcher, not just the threads Main
        // started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Presses a button of the latest AlertDialog; its listener runs when the looper idles. */
    private static void pressButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Android.idle();
    }

    /** Marks the named file in the open file picker's list and presses its select button. */
    private static void pickFile(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The file list's view id from the file picker library.
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileListItem) list.getItemAtPosition(i)).getFilename().equals(name)) {
                // Marks each entry whose name matches; if none matches, nothing is marked, and
                // select is pressed regardless.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Lets the picker's result reach Main before the test reads the screen.
        Android.idle();
    }

    /** The view showing exactly this text in the dialog's window, or null. */
    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // The whole text must match, not just a part of it.
        return Android.find(view, found -> found instanceof TextView && text.equals(((TextView) found).getText().toString()));
    }
}
