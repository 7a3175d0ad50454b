/*
 * Stand-in for the OpenVPN library's traffic history (not served by any registry): it keeps the
 * byte totals of the last five minutes, one datapoint a report, for Main's graph.
 */
package de.blinkt.openvpn.core;

import java.util.LinkedList;

public class n {
    public static final int MAX_POINTS = 300;

    public static class c {
        public final long timestamp;
        public final long e;
        public final long f;

        public c(long timestamp, long in, long out) {
            this.timestamp = timestamp;
            this.e = in;
            this.f = out;
        }
    }

    private final LinkedList<c> seconds = new LinkedList<>();

    public void add(long in, long out) {
        seconds.add(new c(System.currentTimeMillis(), in, out));
        while (seconds.size() > MAX_POINTS) {
            seconds.removeFirst();
        }
    }

    /** The recent datapoints, oldest first; the list itself, so clearing it resets the graph. */
    public LinkedList<c> d() {
        return seconds;
    }
}
