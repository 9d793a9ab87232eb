/*
 * Abstract holder for a server socket address that subclasses and callers set and read directly.
 */
package vpn.master.unblock.proxy.vpnmaster.tunnel;

import java.net.InetSocketAddress;

public abstract class VPNHeartBeatConfig {
    public InetSocketAddress vpnheartbeat_ServerAddress;
}
