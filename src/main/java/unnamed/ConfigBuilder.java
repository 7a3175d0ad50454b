package unnamed;

import android.content.Context;

/** Holds what Main chooses for a connection; InjectorService reads it when it starts. */
public class ConfigBuilder {
    private static ConfigBuilder instance;

    private String serverHost, serverPort, serverName, requestHost, payloadName;
    private String authUsername, authPassword, proxyHost, proxyPort, payload, extraPayload, config;
    private int tunnelType;
    private boolean authEnabled, pathEnabled;

    public static synchronized ConfigBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigBuilder();
        }
        return instance;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRequestHost(String requestHost) {
        this.requestHost = requestHost;
    }

    public String getRequestHost() {
        return requestHost;
    }

    public void setTunnelType(int tunnelType) {
        this.tunnelType = tunnelType;
    }

    public int getTunnelType() {
        return tunnelType;
    }

    public void setPayloadName(String payloadName) {
        this.payloadName = payloadName;
    }

    public void setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setPathEnabled(boolean pathEnabled) {
        this.pathEnabled = pathEnabled;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }
}
