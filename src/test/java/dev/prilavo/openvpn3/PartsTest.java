/*
 * Exercises several app parts under Robolectric: importing a config through ConfigConverter,
 * ConfigParser's choice of remote, ProfileStore persistence across a cleared singleton, the update
 * check against a local HTTP server, and CrashHandler's log and hand-off. All tests share the
 * Application from RuntimeEnvironment and its files directory. convert rewrites the same
 * office.ovpn on each call, and forgetStore clears ProfileStore's static instance so that the next
 * call builds a fresh store. Dialog contents are checked as plain text gathered by texts and
 * collect.
 */
package dev.prilavo.openvpn3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import de.blinkt.openvpn.core.ConfigParser;
import dev.prilavo.openvpn3.activities.ConfigConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CrashHandler;
import unnamed.Profile;
import unnamed.ProfileStore;
import unnamed.StringDecoder;

/** Config import, update check, crash log, and the rules of the parser and the profile store. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configConverterImportsProfileOrRefusesBrokenFile() throws Exception {
        // The assertion expects vpn.example.org, 443 and tcp, so the quotes and trailing comment
        // are stripped, proto tcp applies, and the remote line inside the <ca> block is not taken
        // as a remote.
        ConfigConverter converter = convert("# office\nclient\nproto tcp\nremote \"vpn.example.org\" 443 # main\n"
                + "<ca>\n-----BEGIN CERTIFICATE-----\nremote inside.example 1 udp\n-----END CERTIFICATE-----\n</ca>\n");
        assertEquals(Activity.RESULT_OK, shadowOf(converter).getResultCode());
        // The profile's uuid comes back under an extra name produced by StringDecoder.decode, and
        // it must be read with that same name.
        String uuid = shadowOf(converter).getResultIntent().getStringExtra(StringDecoder.decode(8646637709423581047L));
        Profile profile = ProfileStore.getProfile(app, uuid);
        assertEquals(List.of("vpn.example.org", "443", "tcp"), List.of(profile.remoteHost, profile.remotePort, profile.protocol));

        // One input leaves a quote unclosed and the other never closes <ca>. Each must cancel and
        // show exactly one more toast than the running count, since toasts accumulate across the
        // loop.
        for (String broken : new String[]{"remote \"vpn.example.org 443\n", "remote a.example 1\n<ca>\nxyz\n"}) {
            int toasts = ShadowToast.shownToastCount();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(convert(broken)).getResultCode());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }

        // Main hands a file to the converter and gets the refusal back, with no intent
        Main main = Android.startMain();
        // At this point the file still holds the last broken config written by the loop.
        main.openConfigConverter(Uri.fromFile(new File(app.getFilesDir(), "office.ovpn")));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Android.stop();
    }

    @Test
    public void parserTakesLastRemoteAndItsProtocol() throws Exception {
        ConfigParser parser = new ConfigParser();
        // The ';' line is a comment, and the later remote replaces the first. Its own tcp also
        // overrides the earlier proto udp.
        parser.parseConfig(new StringReader("proto udp\nremote first.example 1194\n; remote commented.example 1\n"
                + "remote 'second.example' 443 tcp\n"));
        Profile profile = parser.convertProfile();
        assertEquals(List.of("second.example", "443", "tcp"), List.of(profile.remoteHost, profile.remotePort, profile.protocol));
    }

    @Test
    public void profileStoreSurvivesRestartAndRemovesFromDisk() throws Exception {
        Profile profile = new Profile();
        profile.remoteHost = "saved.example";
        ProfileStore.saveProfile(app, profile);
        // With the cached instance gone, getProfile cannot hand back the saved object and must
        // rebuild it from what saveProfile stored.
        forgetStore();
        Profile read = ProfileStore.getProfile(app, profile.getUuidString());
        assertEquals("saved.example", read.remoteHost);
        ProfileStore.getInstance(app).removeProfile(app, read);
        // Clearing again makes assertNull test that the removal persisted, not only the in-memory
        // state.
        forgetStore();
        assertNull(ProfileStore.getProfile(app, profile.getUuidString()));
    }

    @Test
    public void updateCheckShowsFatalDialogOnlyForNewerVersion() throws Exception {
        AtomicReference<String> document = new AtomicReference<>("{\"versionCode\": 1, \"message\": \"Old news\"}");
        AtomicInteger served = new AtomicInteger();
        // R.string.update_url names this fixed address on this machine
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = document.get().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // no-cache forces revalidation, so the second start cannot reuse the versionCode 1
            // body.
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the body is written and closed, so waitFor succeeds only
            // after a full response.
            served.incrementAndGet();
        });
        server.start();
        String title = StringDecoder.decode(8646657522107717495L);
        try {
            Android.startMain();
            Android.waitFor(() -> served.get() > 0);
            // Waiting for served alone would assert before the app reacts, so the sleep and idle
            // let any dialog be posted first.
            Thread.sleep(300);
            Android.idle();
            assertTrue(served.get() > 0);
            assertFalse(texts(ShadowDialog.getLatestDialog()).contains(title));
            Android.stop();

            // By the test's expectations, the installed version code is newer than or equal to 1
            // but below 2.
            document.set("{\"versionCode\": 2, \"message\": \"Please update\"}");
            Android.startMain();
            Android.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("Please update"));
            String shown = texts(ShadowDialog.getLatestDialog());
            assertTrue(shown, shown.contains(title) && shown.contains("Please update"));
        } finally {
            Android.stop();
            server.stop(0);
        }
    }

    @Test
    public void crashHandlerLogsTraceAndPassesItOn() throws Exception {
        // The recording handler is installed before CrashHandler is built, so whatever default it
        // forwards to is the collecting list.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passed.add(throwable));
        try {
            RuntimeException boom = new RuntimeException("boom");
            new CrashHandler(app).uncaughtException(Thread.currentThread(), boom);
            assertTrue(Files.readString(new File(app.getFilesDir(), "crash.log").toPath()).contains("boom"));
            assertEquals(List.of(boom), passed);
        } finally {
            // Restoring the handler keeps later tests from inheriting the collector.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * setup() drives create, start and resume, so the result code is already set when the activity
     * is returned.
     */
    private ConfigConverter convert(String config) throws Exception {
        File file = new File(app.getFilesDir(), "office.ovpn");
        Files.writeString(file.toPath(), config);
        Intent intent = new Intent(app, ConfigConverter.class).setData(Uri.fromFile(file));
        return Robolectric.buildActivity(ConfigConverter.class, intent).setup().get();
    }

    /** A new app process: ProfileStore keeps its instance in a static field. */
    private static void forgetStore() throws Exception {
        // The lookup depends on the field name; renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        Field instance = ProfileStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Joins every TextView text in the dialog, one per line, so a single contains check covers
     * both title and message.
     */
    private static String texts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Walks depth-first; TextView subclasses such as buttons count too, and other leaf views add
     * nothing.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
