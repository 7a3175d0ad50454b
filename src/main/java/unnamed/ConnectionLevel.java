package unnamed;

/** The connection levels that the VPN engine reports through the status hub. */
public enum ConnectionLevel {
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
