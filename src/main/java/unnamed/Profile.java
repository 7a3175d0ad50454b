package unnamed;

import java.io.Serializable;
import java.util.UUID;

/** A VPN profile: its name, the user's credentials and the remote that the config names. */
public class Profile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String username;
    public String password;
    public String remoteHost;
    public String remotePort = "1194";
    public String protocol = "udp";
    private final UUID uuid = UUID.randomUUID();

    public UUID getUuid() {
        return uuid;
    }

    public String getUuidString() {
        return uuid.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
