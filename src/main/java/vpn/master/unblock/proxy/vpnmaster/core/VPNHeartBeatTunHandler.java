/*
 * Rewrites TCP packets for the NAT and turns DNS queries into answers, writing both back to the
 * same TUN stream. onPacket runs on the TUN thread and changes TCP packets in place. resolve gives
 * each query its own thread. Both paths end in the synchronized write, which sets lengths and
 * checksums. The session map it fills belongs to the proxy and is read by relay threads.
 */
package vpn.master.unblock.proxy.vpnmaster.core;

import android.net.VpnService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksConfig;
import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksTunnel;

/**
 * Handles the IPv4 packets read from the TUN. TCP is NATed to the local proxy: an app's packet
 * (local:port -> target) goes back into the TUN as target:port -> local:proxy, and the proxy's
 * answer (local:proxy -> target:port) as target -> local:port, so the app sees its target. UDP to
 * port 53 is asked of the DNS server as DNS over TCP through the tunnel and answered as UDP.
 * Everything else is dropped.
 */
public class VPNHeartBeatTunHandler {
    private static final int TCP = 6;
    private static final int UDP = 17;

    private final VpnService vpnheartbeat_service;
    private final VPNHeartBeatShadowsocksConfig vpnheartbeat_config;
    private final VPNHeartBeatTcpProxy vpnheartbeat_proxy;
    private final int vpnheartbeat_localIp;
    private final OutputStream vpnheartbeat_tun;

    public VPNHeartBeatTunHandler(VpnService service, VPNHeartBeatShadowsocksConfig config, VPNHeartBeatTcpProxy proxy, InetAddress localIp, OutputStream tun) {
        vpnheartbeat_service = service;
        vpnheartbeat_config = config;
        vpnheartbeat_proxy = proxy;
        // Addresses are kept as big-endian ints, which may be negative; they are only compared and
        // copied.
        vpnheartbeat_localIp = getInt(localIp.getAddress(), 0);
        vpnheartbeat_tun = tun;
    }

    /** Handles one packet of len bytes; p may be changed. */
    public void onPacket(byte[] p, int len) throws IOException {
        if ((p[0] >> 4) != 4) {
            return;
        }
        // Header length in bytes comes from the low nibble of the first byte: 0x45 gives 5 * 4 =
        // 20.
        int ihl = (p[0] & 15) * 4;
        int src = getInt(p, 12);
        int dst = getInt(p, 16);
        // TCP and UDP both begin with the source port and then the destination port, so both are
        // read before the protocol is checked.
        int srcPort = getShort(p, ihl);
        int dstPort = getShort(p, ihl + 2);
        if (p[9] == TCP) {
            int proxyPort = vpnheartbeat_proxy.getPort();
            // This is the proxy's reply, from the local address with the proxy port as source.
            if (src == vpnheartbeat_localIp && srcPort == proxyPort) {
                InetSocketAddress target = vpnheartbeat_proxy.vpnheartbeat_sessions.get(dstPort);
                if (target == null) {
                    return;
                }
                // Example: the app's local:40000 -> T:443 went out as T:40000 -> local:P. The
                // proxy's reply local:P -> T:40000 becomes T:443 -> local:40000 here.
                putInt(p, 12, getInt(target.getAddress().getAddress(), 0));
                putShort(p, ihl, target.getPort());
            } else {
                // A SYN (re)opens the session of its source port.
                if ((p[ihl + 13] & 2) != 0 || !vpnheartbeat_proxy.vpnheartbeat_sessions.containsKey(srcPort)) {
                    // Keyed by the app's source port; the value is the original destination
                    // address (bytes 16 to 19) and port, which the proxy will dial.
                    vpnheartbeat_proxy.vpnheartbeat_sessions.put(srcPort, new InetSocketAddress(InetAddress.getByAddress(Arrays.copyOfRange(p, 16, 20)), dstPort));
                }
                // The app's packet now comes from the target address, still with the app's source
                // port, and goes to the proxy port on the local address.
                putInt(p, 12, dst);
                putShort(p, ihl + 2, proxyPort);
            }
            putInt(p, 16, vpnheartbeat_localIp);
            write(p, ihl, len);
        } else if (p[9] == UDP && dstPort == 53) {
            // Copies are needed because the next TUN read refills the buffer while the DNS thread
            // runs. Bytes 12 to 19 are the query's source and destination addresses, and the
            // payload starts after the 8-byte UDP header.
            resolve(Arrays.copyOfRange(p, 12, 20), srcPort, Arrays.copyOfRange(p, ihl + 8, len));
        }
    }

    /** Asks the DNS server over TCP through the tunnel, off the TUN thread. */
    private void resolve(final byte[] addresses, final int appPort, final byte[] query) {
        new Thread("VPNHeartBeatDns") {
            @Override
            public void run() {
                try {
                    VPNHeartBeatShadowsocksTunnel tunnel = new VPNHeartBeatShadowsocksTunnel(vpnheartbeat_config, vpnheartbeat_service,
                            new InetSocketAddress(VPNHeartBeatLocalVpnService.vpnheartbeat_DnsServer, VPNHeartBeatLocalVpnService.vpnheartbeat_DnsPort));
                    try {
                        // DNS over TCP prefixes the message with its length in 2 bytes.
                        byte[] msg = new byte[2 + query.length];
                        putShort(msg, 0, query.length);
                        System.arraycopy(query, 0, msg, 2, query.length);
                        tunnel.write(msg, 0, msg.length);
                        tunnel.readFully(msg, 0, 2);
                        // 28 bytes are left for a 20-byte IP header and an 8-byte UDP header. A
                        // 50-byte answer gives 78 bytes in all and a UDP length of 58.
                        byte[] p = new byte[28 + getShort(msg, 0)];
                        tunnel.readFully(p, 28, p.length - 28);
                        // The answer comes from where the query went (dst:53) to the app (src:port).
                        p[0] = 0x45;
                        // Together with the byte above (version 4, 20-byte header), this sets TTL
                        // 64 and protocol UDP. Other header bytes stay zero, and write fills in
                        // length and checksum.
                        p[8] = 64;
                        p[9] = UDP;
                        System.arraycopy(addresses, 4, p, 12, 4);
                        System.arraycopy(addresses, 0, p, 16, 4);
                        putShort(p, 20, 53);
                        putShort(p, 22, appPort);
                        putShort(p, 24, p.length - 20);
                        write(p, 20, p.length);
                    } finally {
                        tunnel.close();
                    }
                } catch (Exception ignored) {
                    // The query is lost; the app asks again.
                }
            }
        }.start();
    }

    /** Sets the total length and the checksums (IP header; TCP or UDP with its pseudo header), then writes the packet. */
    private synchronized void write(byte[] p, int ihl, int len) throws IOException {
        putShort(p, 2, len);
        // The checksum field lies inside the summed header, so it is zeroed before summing.
        putShort(p, 10, 0);
        putShort(p, 10, checksum(0, p, 0, ihl));
        // The checksum sits at offset 16 of the TCP header and offset 6 of the UDP header.
        int at = ihl + (p[9] == TCP ? 16 : 6);
        putShort(p, at, 0);
        // The pseudo header adds both addresses as 16-bit words, the protocol and the segment
        // length; a 60-byte TCP packet with a 20-byte header adds 40.
        long pseudo = getShort(p, 12) + getShort(p, 14) + getShort(p, 16) + getShort(p, 18) + p[9] + len - ihl;
        int sum = checksum(pseudo, p, ihl, len - ihl);
        // In UDP a zero checksum means none was sent, so a computed 0 goes out as 0xffff.
        putShort(p, at, sum == 0 && p[9] == UDP ? 0xffff : sum);
        vpnheartbeat_tun.write(p, 0, len);
    }

    /**
     * Ones' complement sum of big-endian 16-bit words, with an odd last byte padded with zero.
     * Carries fold back, so 0x12345 becomes 0x2346, and its complement 0xDCB9 is returned.
     */
    private static int checksum(long sum, byte[] b, int off, int len) {
        for (int i = 0; i < len; i += 2) {
            sum += ((b[off + i] & 0xff) << 8) | (i + 1 < len ? b[off + i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return (int) ~sum & 0xffff;
    }

    private static int getShort(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    private static int getInt(byte[] b, int at) {
        return (getShort(b, at) << 16) | getShort(b, at + 2);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v >>> 16);
        putShort(b, at + 2, v);
    }
}
