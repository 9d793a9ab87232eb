/*
 * Listens on an ephemeral port and, for each accepted socket, looks up the session keyed by the
 * socket's remote port, which the TUN handler fills in. Each relay uses two threads, one copying
 * client to tunnel and one tunnel to client. Either side closes both ends when its read stops,
 * which makes the other side's blocking read fail too. Every open socket and tunnel is kept in a
 * set so close() can end them all.
 */
package vpn.master.unblock.proxy.vpnmaster.core;

import android.net.VpnService;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksConfig;
import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksTunnel;

/**
 * The local TCP proxy the NAT sends the apps' connections to. A connection's remote port is the
 * app's source port, which names its session (the real target); the proxy relays it through a
 * Shadowsocks tunnel to that target, and closes both sides when either ends.
 */
public class VPNHeartBeatTcpProxy extends Thread implements Closeable {
    /** App source port -> the address the app connected to. */
    public final Map<Integer, InetSocketAddress> vpnheartbeat_sessions = new ConcurrentHashMap<Integer, InetSocketAddress>();

    private final ServerSocket vpnheartbeat_server;
    private final VpnService vpnheartbeat_service;
    private final VPNHeartBeatShadowsocksConfig vpnheartbeat_config;
    /**
     * Synchronized because relay threads add and remove entries concurrently; it lets close()
     * reach relays it holds no other reference to.
     */
    private final Set<Closeable> vpnheartbeat_open = Collections.synchronizedSet(new HashSet<Closeable>());

    public VPNHeartBeatTcpProxy(VpnService service, VPNHeartBeatShadowsocksConfig config) throws IOException {
        super("VPNHeartBeatTcpProxy");
        vpnheartbeat_service = service;
        vpnheartbeat_config = config;
        // Any local address: the NAT hands the connections in on the VPN's own address.
        vpnheartbeat_server = new ServerSocket(0);
    }

    public int getPort() {
        return vpnheartbeat_server.getLocalPort();
    }

    @Override
    public void run() {
        // Ends only when accept throws, which close() causes by closing the server socket.
        while (true) {
            final Socket client;
            try {
                client = vpnheartbeat_server.accept();
            } catch (IOException e) {
                return;
            }
            vpnheartbeat_open.add(client);
            new Thread("VPNHeartBeatRelay") {
                @Override
                public void run() {
                    relay(client);
                }
            }.start();
        }
    }

    private void relay(final Socket client) {
        VPNHeartBeatShadowsocksTunnel tunnel = null;
        try {
            // The client's remote port is the app's source port, because the NAT keeps that port
            // while rewriting addresses. A connection with no session is closed at once.
            InetSocketAddress target = vpnheartbeat_sessions.get(client.getPort());
            if (target != null) {
                tunnel = new VPNHeartBeatShadowsocksTunnel(vpnheartbeat_config, vpnheartbeat_service, target);
                vpnheartbeat_open.add(tunnel);
                final VPNHeartBeatShadowsocksTunnel up = tunnel;
                final InputStream in = client.getInputStream();
                new Thread("VPNHeartBeatRelayUp") {
                    @Override
                    public void run() {
                        byte[] buf = new byte[8192];
                        try {
                            for (int n; (n = in.read(buf)) >= 0; ) {
                                up.write(buf, 0, n);
                            }
                        } catch (IOException ignored) {
                        }
                        closeQuietly(client);
                        closeQuietly(up);
                    }
                }.start();
                OutputStream out = client.getOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = tunnel.read(buf, 0, buf.length)) >= 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception ignored) {
        }
        closeQuietly(client);
        closeQuietly(tunnel);
    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            vpnheartbeat_open.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Stops accepting and ends every relay. */
    @Override
    public void close() {
        closeQuietly(vpnheartbeat_server);
        // Copied to an array first, because closeQuietly removes each item from the set being
        // walked.
        for (Closeable c : vpnheartbeat_open.toArray(new Closeable[0])) {
            closeQuietly(c);
        }
    }
}
