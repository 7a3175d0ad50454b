/*
 * Stand-in for the OpenVPN library's traffic history (not served by any registry): it keeps the
 * byte totals of the last five minutes, one datapoint a report, for Main's graph.
 */
package de.blinkt.openvpn.core;

import java.util.LinkedList;

public class TrafficHistory {
    public static final int MAX_POINTS = 300;

    public static class TrafficDatapoint {
        public final long timestamp;
        public final long in;
        public final long out;

        public TrafficDatapoint(long timestamp, long in, long out) {
            this.timestamp = timestamp;
            this.in = in;
            this.out = out;
        }
    }

    private final LinkedList<TrafficDatapoint> seconds = new LinkedList<>();

    public void add(long in, long out) {
        seconds.add(new TrafficDatapoint(System.currentTimeMillis(), in, out));
        while (seconds.size() > MAX_POINTS) {
            seconds.removeFirst();
        }
    }

    /** The recent datapoints, oldest first; the list itself, so clearing it resets the graph. */
    public LinkedList<TrafficDatapoint> getSeconds() {
        return seconds;
    }
}
