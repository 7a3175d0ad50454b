/*
 * Stand-in for the OpenVPN library's status hub (not served by any registry). The VPN engine
 * stand-in and InjectorService report state, byte counts and log lines here; listeners are
 * called on the main thread.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConnectionLevel;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level, Intent intent);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static final TrafficHistory trafficHistory = new TrafficHistory();

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static final List<String> log = new ArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId;
    private static String connectedUuid;
    private static long lastIn, lastOut;

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        if (!byteListeners.contains(listener)) {
            byteListeners.add(listener);
        }
    }

    /** The last status: the state's name, its localized text and the engine's message. */
    public static synchronized String getLastCleanLogMessage(Context context) {
        String text = lastResId == 0 ? lastState : lastState + " " + context.getString(lastResId);
        return lastMessage.isEmpty() ? text : text + ": " + lastMessage;
    }

    /** The UUID of the profile that the engine last connected. */
    public static synchronized String getLastConnectedVPNProfile() {
        return connectedUuid;
    }

    public static synchronized void setConnectedVpn(String uuid) {
        connectedUuid = uuid;
    }

    public static void updateState(String state, String message, int resId, ConnectionLevel level) {
        synchronized (VpnStatus.class) {
            lastState = state;
            lastMessage = message;
            lastResId = resId;
        }
        logInfo(state + " " + message);
        onMain(() -> {
            for (StateListener listener : stateListeners) {
                listener.updateState(state, message, resId, level, null);
            }
        });
    }

    /** Totals so far; the differences since the last report and the history are worked out here. */
    public static void updateByteCount(long in, long out) {
        long diffIn, diffOut;
        synchronized (VpnStatus.class) {
            if (in < lastIn || out < lastOut) {
                // a new session counts from zero again
                lastIn = 0;
                lastOut = 0;
            }
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        onMain(() -> {
            trafficHistory.add(in, out);
            for (ByteCountListener listener : byteListeners) {
                listener.updateByteCount(in, out, diffIn, diffOut);
            }
        });
    }

    public static synchronized void logInfo(String line) {
        log.add(line);
    }

    public static synchronized void logError(String line) {
        log.add("E: " + line);
    }

    /** A copy of the log, oldest first. */
    public static synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }
}
