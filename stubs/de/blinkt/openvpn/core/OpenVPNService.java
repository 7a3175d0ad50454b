/*
 * Stand-in for the OpenVPN library's VPN engine (not served by any registry). It is a plain
 * stand-in: it makes no tunnel and moves no traffic. Started for a profile, it reports the
 * engine's states in order through the status hub VpnStatus, ending connected, and stops when a bound
 * client calls stopVPN.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Locale;

import dev.mawa.friends.vpn.pro.R;
import unnamed.ConnectionLevel;
import unnamed.Profile;
import unnamed.ProfileStore;
import unnamed.StringDecoder;

public class OpenVPNService extends VpnService {
    public static final String EXTRA_PROFILE_UUID = "profile_uuid";

    private static final String[] BYTE_UNITS = {"B", "kB", "MB", "GB", "TB"};
    private static final String[] BIT_UNITS = {"bit/s", "kbit/s", "Mbit/s"};

    /** SystemClock.elapsedRealtime() when the engine reported connected; 0 when not connected. */
    private static long connectedSince;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            VpnStatus.updateState(StringDecoder.decode(8646648859158681463L), "", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
            connectedSince = 0;
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent.getStringExtra(EXTRA_PROFILE_UUID);
        Profile profile = ProfileStore.getProfile(this, uuid);
        if (profile == null) {
            VpnStatus.logError("No profile with UUID " + uuid);
            stopSelf();
            return START_NOT_STICKY;
        }
        VpnStatus.setConnectedVpn(uuid);
        VpnStatus.updateState("WAIT", "", R.string.state_wait, ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateState("AUTH", "", R.string.state_auth, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateState("GET_CONFIG", "", R.string.state_get_config, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateState("ASSIGN_IP", "", R.string.state_assign_ip, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateState("ADD_ROUTES", "", R.string.state_add_routes, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        connectedSince = SystemClock.elapsedRealtime();
        VpnStatus.updateState(StringDecoder.decode(8646650100404230007L), "", R.string.state_connected, ConnectionLevel.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The time since the engine connected as HH:MM:SS. */
    public static String getTimeConnected() {
        long seconds = connectedSince == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedSince) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Bytes in 1024 steps (B to TB) or, for a speed, bits per second in 1000 steps. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String[] units = speed ? BIT_UNITS : BYTE_UNITS;
        int step = speed ? 1000 : 1024;
        double value = speed ? bytes * 8.0 : bytes;
        int exp = 0;
        while (value >= step && exp < units.length - 1) {
            value /= step;
            exp++;
        }
        if (exp == 0) {
            return (long) value + " " + units[0];
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[exp]);
    }
}
