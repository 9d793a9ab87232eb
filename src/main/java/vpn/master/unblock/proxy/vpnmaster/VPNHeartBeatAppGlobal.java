/*
 * Holds process-wide mutable statics with no locking, so every reader sees whatever was last
 * assigned. The two URLs start out equal, so falling back to SERVER_BASE_IP_ADDRESS changes
 * nothing until one of them is reassigned.
 */
package vpn.master.unblock.proxy.vpnmaster;

/**
 * Where the API server is. SERVER_BASE is the Retrofit base URL (VPNHeartBeatNetUtils.chooseServer
 * sets it at start); the welcome screen falls back to SERVER_BASE_IP_ADDRESS when a request fails;
 * SERVER_BASE_IP is the host the main screen pings.
 */
public class VPNHeartBeatAppGlobal {

    public static String SERVER_BASE = "http://server.example:8080/newapp/";
    public static String SERVER_BASE_IP_ADDRESS = "http://server.example:8080/newapp/";
    public static String SERVER_BASE_IP = "server.example";

    /**
     * Set by the ping of SERVER_BASE_IP, cleared whenever the network error popup shows.
     */
    public static boolean isConnected = false;
}
