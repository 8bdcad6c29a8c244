package com.fenvoza;

/**
 * One realtime server from the backend's server list; a plain socket goes to proxyHost when set.
 */
public class ServerInfo {
    public final String host;
    public final int port;
    public final boolean secure;
    public final String proxyHost;

    public ServerInfo(String host, int port, boolean secure, String proxyHost) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.proxyHost = proxyHost;
    }

    @Override
    public String toString() {
        return (secure ? "tls://" : "tcp://") + host + ":" + port + (proxyHost == null ? "" : " via " + proxyHost);
    }
}
