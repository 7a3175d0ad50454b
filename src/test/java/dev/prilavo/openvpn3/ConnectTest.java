/*
 * Drives Main through a connection started from a server and a payload. The tests check what lands
 * in the shared ConfigBuilder, what InjectorService relays through a local proxy, how the VPN's
 * states reach the screen, and how disconnecting restores it. Most tests go through connect(),
 * which runs start() and then picks a payload and clicks connect. Main binds the InjectorService
 * and OpenVPNService instances that Android.startMain() prepared, so the tests hand them start
 * commands directly, using intents taken from the shadow application's queue. startVpn() plays the
 * system's part in granting the VPN.
 */
package dev.prilavo.openvpn3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StringDecoder.decode;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import dev.mawa.friends.vpn.pro.R;
import dev.prilavo.openvpn3.views.CircleProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigBuilder;
import unnamed.ProfileStore;

/** Connecting from a server payload: the injector, the VPN's states on screen, disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Set by start(); stays null in tests that never start Main.
     */
    private Main main;

    @After
    public void tearDown() {
        // The expandPayload and byte-count tests start no Main, so there is nothing for them to
        // stop.
        if (main != null) {
            Android.stop();
        }
    }

    @Test
    public void connectFillsConfigBuilderAndStartsInjector() throws Exception {
        assertNotNull(connect());
        ConfigBuilder b = ConfigBuilder.getInstance(main);
        assertEquals("127.0.0.1:1194 2 127.0.0.1:18080", b.getServerHost() + ":" + b.getServerPort() + " "
                + b.getTunnelType() + " " + b.getProxyHost() + ":" + b.getProxyPort());
        // config.json's payload; it has no hidden port placeholder to replace
        assertEquals("CONNECT [host_port] [protocol][crlf]Host: [host][crlf][crlf]", b.getPayload());
    }

    @Test
    public void connectWithoutUsernameOrPasswordOnlyWarns() throws Exception {
        start();
        selectPayload("HTTP proxy");
        // An empty username with a password, then a username with an empty password; each must
        // give the same warning toast.
        String[][] cases = {{"", "secret"}, {"alice", ""}};
        for (String[] c : cases) {
            main.unameET.setText(c[0]);
            main.passET.setText(c[1]);
            // Cleared so the toast read below comes from this click, not from the case before.
            ShadowToast.reset();
            click(R.id.connect);
            assertEquals(decode(8646658110518237047L), ShadowToast.getTextOfLatestToast());
        }
        // nextService consumes the queue, so null means neither click started the injector.
        assertNull(nextService(InjectorService.class));
        assertEquals(View.VISIBLE, main.connect.getVisibility());
    }

    @Test
    public void injectorRelaysPayloadThroughProxyAndLaunchesVpn() throws Exception {
        Intent injector = connect();
        // Port 0 asks for any free port, and binding to loopback keeps the socket local; it
        // listens as the proxy the injector dials.
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Makes accept() fail with SocketTimeoutException after 5 s instead of hanging the
            // test.
            proxy.setSoTimeout(5000);
            // Set after connect() and before the injector starts on the next line, so the injector
            // dials this socket rather than port 18080.
            ConfigBuilder.getInstance(main).setProxyPort(String.valueOf(proxy.getLocalPort()));
            Android.injector.onStartCommand(injector, 0, 1);
            // The injector launches LaunchVPN once it is listening; awaitLaunch polls for that for
            // up to 10 s.
            Intent launch = awaitLaunch();
            assertNotNull(launch);
            String uuid = ProfileStore.getInstance(main).getProfileByName(decode(8646657934424577911L)).getUuidString();
            assertEquals(uuid, launch.getStringExtra(decode(8646657440503338871L)));
            assertEquals("alice", launch.getStringExtra(decode(8646658269432026999L)));
            assertEquals("secret", launch.getStringExtra(decode(8646657964489348983L)));

            // The client connects first; the injector accepts it and opens its own upstream
            // connection, which proxy.accept() then receives.
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), InjectorService.LOCAL_PORT);
                    Socket remote = proxy.accept()) {
                client.setSoTimeout(5000);
                remote.setSoTimeout(5000);
                String request = "CONNECT 127.0.0.1:1194 HTTP/1.1\r\nHost: bug.example\r\n\r\n";
                assertEquals(request, read(remote, request.length()));
                // The proxy answers with a 200 status and then "data". The client's first four
                // bytes must be "data", so the injector keeps the status header back and forwards
                // only what follows it.
                remote.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\ndata".getBytes(UTF_8));
                assertEquals("data", read(client, 4));
                // Checks the other direction: bytes from the client reach the proxy unchanged.
                client.getOutputStream().write("ping".getBytes(UTF_8));
                assertEquals("ping", read(remote, 4));
            }
        }
    }

    @Test
    public void connectionStateReachesStatusProgressAndGraph() throws Exception {
        connect();
        main.onInjectorStarted(); // what the injector's listener calls once it listens
        startVpn(awaitLaunch());
        assertText(decode(8646650074634426231L), R.id.status);
        assertText(decode(8646649705267238775L), R.id.vpnstatus);
        // A progress of 100 is what the connected state sets on the circle.
        assertEquals(100f, ((CircleProgressBar) main.findViewById(R.id.custom_progressBar)).getProgress(), 0f);

        // trafficHistory is static and outlives each test; clearing it leaves the graph with only
        // this test's counts.
        VpnStatus.trafficHistory.getSeconds().clear();
        VpnStatus.updateByteCount(2048, 4096);
        Android.idle();
        // the engine reports from its own thread
        FutureTask<Void> report = new FutureTask<>(() -> main.updateByteCount(2048, 4096, 0, 0), null);
        new Thread(report).start();
        report.get();
        Android.idle();
        Resources res = main.getResources();
        String format = main.getString(R.string.statusline_single_bytecount);
        // The expected text uses the same format string and humanReadableByteCount, so this checks
        // which value goes to which view, not how it is formatted.
        assertText(String.format(format, OpenVPNService.humanReadableByteCount(2048, false, res)), R.id.bytes_in);
        assertText(String.format(format, OpenVPNService.humanReadableByteCount(4096, false, res)), R.id.bytes_out);
        assertText(OpenVPNService.getTimeConnected(), R.id.duration);
        // Position 0 of the graph list must plot a point above zero from the counts reported
        // above.
        assertTrue(main.graphAdapter.buildLineData(0).getYMax() > 0);
    }

    @Test
    public void disconnectStopsInjectorAndVpnAndRestoresScreen() throws Exception {
        Intent injector = connect();
        // The injector is started here so that disconnecting has a listening socket to close.
        Android.injector.onStartCommand(injector, 0, 1);
        startVpn(awaitLaunch());
        click(R.id.disconnect);
        // A refused connection on LOCAL_PORT shows the click closed the injector's server socket;
        // this is checked before the looper idles.
        assertThrows(ConnectException.class,
                () -> new Socket(InetAddress.getLoopbackAddress(), InjectorService.LOCAL_PORT).close());
        // Lets the status updates that the disconnect posted reach the views.
        Android.idle();
        assertText(decode(8646648614345545591L), R.id.status);
        assertEquals(View.VISIBLE, main.connect.getVisibility());
        assertEquals(View.GONE, main.disconnect.getVisibility());
        assertTrue(main.unameET.isEnabled() && main.passET.isEnabled());
    }

    /** Which server, proxy and request host each tunnel type hands the injector. */
    @Test
    public void tunnelTypesChooseServerProxyAndRequestHost() throws Exception {
        start();
        // The expected start of the generated config for both SSL rows.
        String connectLine = decode(8646636433818294135L) + "1194";
        // Each row holds: the payload name, the expected type, server, request host and proxy
        // joined in one string (a null field prints as "null"), and the start of the config.
        // Direct gives type 0; SSL gives 3; SSL proxy gives 5, with its own request host and a
        // proxy.
        String[][] rows = {
                {"Direct", "0 127.0.0.1:1194 bug.example null:null", decode(8646645564918765431L) + "1194"},
                {"SSL", "3 127.0.0.1:1194 bug.example null:null", connectLine},
                {"SSL proxy", "5 127.0.0.1:1194 sni.example 127.0.0.1:" + decode(8646632370779232119L), connectLine},
        };
        ConfigBuilder b = ConfigBuilder.getInstance(main);
        for (String[] row : rows) {
            // A reset before each row lets a "null" in the expected string prove the row left the
            // field unset, rather than showing a value left over from the row before.
            resetBuilder();
            selectPayload(row[0]);
            // Called directly, which skips the connect button and its credential check.
            main.startConnectionFromServer();
            // row[0] is the failure message, so a failed assertion names the row.
            assertEquals(row[0], row[1], b.getTunnelType() + " " + b.getServerHost() + ":" + b.getServerPort() + " "
                    + b.getRequestHost() + " " + b.getProxyHost() + ":" + b.getProxyPort());
            assertTrue(row[0], b.getConfig().startsWith(row[2]));
        }
    }

    @Test
    public void expandPayloadFillsPlaceholdersAndAddsProxyAuth() {
        // A fresh builder, not getInstance(), so nothing is shared with the other tests.
        ConfigBuilder b = new ConfigBuilder();
        b.setServerHost("10.0.0.1");
        b.setServerPort("443");
        b.setRequestHost("bug.example");
        b.setPayload("CONNECT [host_port] [protocol][crlf]Host: [host][cr][lf]X: 1[lf][crlf]");
        assertEquals("CONNECT 10.0.0.1:443 HTTP/1.1\r\nHost: bug.example\r\nX: 1\n\r\n", InjectorService.expandPayload(b));

        b.setAuthEnabled(true);
        b.setAuthUsername("u");
        b.setAuthPassword("p");
        // With auth on, a Proxy-Authorization line with HTTP Basic credentials (Base64 of "u:p")
        // goes right after the first line.
        assertEquals("CONNECT 10.0.0.1:443 HTTP/1.1\r\nProxy-Authorization: Basic dTpw\r\nHost: bug.example\r\nX: 1\n\r\n",
                InjectorService.expandPayload(b));
        b.setPayload("GET / HTTP/1.1");
        // A payload with no line break still gets the header, appended after its one line with a
        // closing \r\n.
        assertEquals("GET / HTTP/1.1\r\nProxy-Authorization: Basic dTpw\r\n", InjectorService.expandPayload(b));
        b.setPayload("");
        // An empty payload stays empty even with auth on.
        assertEquals("", InjectorService.expandPayload(b));
    }

    @Test
    public void humanReadableByteCountStepsUnits() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Byte units step at 1024: 1023 stays in bytes, 1024 is 1.0 kB, and 1536 × 1024 is 1.5 MB.
        assertEquals("1023 B", OpenVPNService.humanReadableByteCount(1023, false, res));
        assertEquals("1.0 kB", OpenVPNService.humanReadableByteCount(1024, false, res));
        assertEquals("1.5 MB", OpenVPNService.humanReadableByteCount(1536L * 1024, false, res));
        // 2^50 bytes shows as 1024.0 TB, since TB is the largest unit reached.
        assertEquals("1024.0 TB", OpenVPNService.humanReadableByteCount(1L << 50, false, res));
        // With the rate flag, bytes are multiplied by 8 and step at 1000: 100 becomes 800 bit/s,
        // and 125 becomes 1000 bits, shown as 1.0 kbit/s.
        assertEquals("800 bit/s", OpenVPNService.humanReadableByteCount(100, true, res));
        assertEquals("1.0 kbit/s", OpenVPNService.humanReadableByteCount(125, true, res));
        // 125,000,000 × 8 = 10^9 bits, shown as 1000.0 Mbit/s, so Mbit is the largest rate unit
        // reached.
        assertEquals("1000.0 Mbit/s", OpenVPNService.humanReadableByteCount(125_000_000, true, res));
    }

    /** Main on the test config with credentials typed and server "Server A" (position 0 is random). */
    private void start() throws IOException {
        // The config must be in place before Main is created, because Main loads it on start.
        Android.writeConfig();
        main = Android.startMain();
        // No started service has Main as its component, so the loop runs until the queue is empty,
        // and whatever it reaches is dropped.
        nextService(Main.class); // drops the binds of Main's start: only what it starts later counts
        resetBuilder();
        main.unameET.setText("alice");
        main.passET.setText("secret");
        // Position 1 is "Server A", the config's one server.
        main.serverSpinner.setSelection(1);
    }

    /** Connects with payload "HTTP proxy"; returns the InjectorService intent Main started. */
    private Intent connect() throws Exception {
        start();
        selectPayload("HTTP proxy");
        click(R.id.connect);
        // Null if Main started no injector.
        return nextService(InjectorService.class);
    }

    /** ConfigBuilder is one per process: forget what an earlier test put in it. */
    private void resetBuilder() {
        ConfigBuilder b = ConfigBuilder.getInstance(main);
        b.setServerHost(null);
        b.setServerPort(null);
        b.setRequestHost(null);
        // -1 is the value the tests use for no tunnel type chosen.
        b.setTunnelType(-1);
        b.setProxyHost(null);
        b.setProxyPort(null);
        b.setPayload(null);
        b.setConfig(null);
    }

    private void selectPayload(String name) throws Exception {
        for (int i = 0; i < main.payloadList.size(); i++) {
            // Matches on each entry's name field. If several entries match, the last one is
            // selected; if none match, the selection stays as it was.
            if (main.payloadList.get(i).getString(decode(8646635673609082743L)).equals(name)) {
                main.payloadSpinner.setSelection(i);
            }
        }
    }

    /** Android's part: LaunchVPN runs, the user allows the VPN, the engine it starts runs on the bound service. */
    private void startVpn(Intent launch) {
        // LaunchVPN asks for the VPN permission with startActivityForResult; the next line answers
        // that request with RESULT_OK, using the intent the request carried.
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(LaunchVPN.class, launch).setup().get());
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The engine start that LaunchVPN queued goes to the bound service, and the idle after it
        // delivers the resulting status updates.
        Android.vpn.onStartCommand(nextService(OpenVPNService.class), 0, 1);
        Android.idle();
    }

    private Intent awaitLaunch() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        Android.waitFor(() -> {
            // Each call consumes one started activity, so any that are not LaunchVPN are dropped
            // while polling.
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && new ComponentName(main, LaunchVPN.class).equals(i.getComponent())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        // Null if LaunchVPN was not started within waitFor's 10 s.
        return found[0];
    }

    private static Intent nextService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        // Intents for other components are consumed and lost along the way.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, service).equals(i.getComponent())) {
                return i;
            }
        }
        return null;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void assertText(String expected, int id) {
        assertEquals(expected, ((TextView) main.findViewById(id)).getText().toString());
    }

    private static String read(Socket socket, int n) throws IOException {
        // readNBytes blocks until n bytes arrive or the stream ends. With the socket timeouts set
        // above it throws SocketTimeoutException instead of waiting forever, and at an early end
        // the shorter string fails the assertion.
        return new String(socket.getInputStream().readNBytes(n), UTF_8);
    }
}
