/*
 * Feeds hand-built IPv4 packets to VPNHeartBeatTunHandler and checks the packets it writes back
 * into the in-memory tun stream. setUp builds a VPNHeartBeatTcpProxy from a config for the local
 * ss-server and gives the handler the app address 10.8.0.2. The TCP test checks that both SYN
 * directions are rewritten between the app and the proxy port, then opens a real connection that
 * reaches a local web server through ss-server. The DNS test checks that a UDP query is forwarded
 * over TCP and that the answer comes back as UDP. Every output packet is verified by checked().
 */
package vpn.master.unblock.proxy.vpnmaster.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport;
import vpn.master.unblock.proxy.vpnmaster.tunnel.VPNHeartBeatShadowsocksConfig;

/** The data path on crafted packets, through the real ss-server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatTunHandlerTest {
    /**
     * APP is the app's tun address, DNS is where its DNS queries are sent, and HOST is the
     * loopback address the real servers listen on.
     */
    static final byte[] APP = {10, 8, 0, 2}, DNS = {10, 8, 0, 1}, HOST = {127, 0, 0, 1};
    /**
     * Collects everything the handler writes toward the app; tests reset it between packets.
     */
    final ByteArrayOutputStream tun = new ByteArrayOutputStream();
    VPNHeartBeatTcpProxy proxy;
    VPNHeartBeatTunHandler nat;

    @Before
    public void setUp() throws Exception {
        // setupService only creates the service; it is handed to the proxy and the handler but
        // never connected as a VPN.
        VPNHeartBeatLocalVpnService service = Robolectric.setupService(VPNHeartBeatLocalVpnService.class);
        VPNHeartBeatShadowsocksConfig config = VPNHeartBeatShadowsocksConfig.parse("ss://" + VPNHeartBeatTestSupport.SS_METHOD
                + ":" + VPNHeartBeatTestSupport.SS_PASSWORD + "@127.0.0.1:" + VPNHeartBeatTestSupport.ssPort());
        proxy = new VPNHeartBeatTcpProxy(service, config);
        proxy.start();
        nat = new VPNHeartBeatTunHandler(service, config, proxy, InetAddress.getByAddress(APP), tun);
    }

    @After
    public void tearDown() {
        // Closes the proxy's listener, so each test starts with a new one.
        proxy.close();
    }

    /** An IPv4 TCP (6) or UDP (17) packet with zero checksums. */
    static byte[] packet(int proto, byte[] src, int sport, byte[] dst, int dport, int flags, byte[] data) {
        // The size is a 20-byte IPv4 header plus a 20-byte TCP or 8-byte UDP header. For example,
        // an empty SYN is 40 bytes, which is the length passed to onPacket.
        ByteBuffer b = ByteBuffer.allocate((proto == 6 ? 40 : 28) + data.length);
        // 0x45 means version 4 with a 5-word header. After it come TOS 0, the total length, zero
        // id and fragment fields, TTL 64, the protocol, and a zero header checksum.
        b.put((byte) 0x45).put((byte) 0).putShort((short) b.capacity()).putInt(0).put((byte) 64).put((byte) proto).putShort((short) 0)
                .put(src).put(dst).putShort((short) sport).putShort((short) dport);
        if (proto == 6) {
            // Writes seq 1, ack 0, data offset 0x50 (5 words), the flags, then 0xffff0000, which
            // is window 0xffff with checksum 0, and finally urgent pointer 0.
            b.putInt(1).putInt(0).put((byte) 0x50).put((byte) flags).putInt(0xffff0000).putShort((short) 0);
        } else {
            // The UDP length field counts its 8-byte header plus the payload.
            b.putShort((short) (8 + data.length)).putShort((short) 0);
        }
        return b.put(data).array();
    }

    /**
     * Builds the 12 bytes found at offset 12 of an IPv4 packet (source address, destination
     * address, source port, destination port) in the form checked() returns.
     */
    static byte[] ends(byte[] src, byte[] dst, int sport, int dport) {
        return ByteBuffer.allocate(12).put(src).put(dst).putShort((short) sport).putShort((short) dport).array();
    }

    /** Asserts the packet's IP and TCP/UDP checksums hold and returns its addresses and ports. */
    static byte[] checked(byte[] p) {
        // The total-length field must equal the number of bytes actually written.
        assertEquals(p.length, ((p[2] & 0xff) << 8) | (p[3] & 0xff));
        // A correct header, checksum included, sums to 0xffff in one's complement.
        assertEquals(0xffff, sum(p, 0, 20, 0));
        // The seed is the pseudo-header: both addresses (8 bytes at offset 12) plus protocol and
        // segment length. For example, an empty TCP packet seeds 6 + 20.
        assertEquals(0xffff, sum(p, 20, p.length - 20, sum(p, 12, 8, p[9] + p.length - 20)));
        return Arrays.copyOfRange(p, 12, 24);
    }

    static long sum(byte[] b, int off, int len, long s) {
        for (int i = 0; i < len; i++) {
            // Even offsets are the high byte of a 16-bit word. An odd length leaves the last byte
            // as a high byte, which matches zero padding.
            s += (b[off + i] & 0xff) << (i % 2 == 0 ? 8 : 0);
        }
        // Folds the carries back in until the sum fits in 16 bits.
        while (s > 0xffff) {
            s = (s & 0xffff) + (s >> 16);
        }
        return s;
    }

    @Test
    public void tcpIsNatedToTheProxyAndCarriedThroughShadowsocks() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            x.sendResponseHeaders(200, 18);
            x.getResponseBody().write("through the tunnel".getBytes());
            x.close();
        });
        web.start();
        int app = VPNHeartBeatTestSupport.freePort(), webPort = web.getAddress().getPort(), pp = proxy.getPort();
        // A SYN (flag 2) from the app to the web server must come out from HOST to APP, keeping
        // the app's port as source and using the proxy's port as destination.
        nat.onPacket(packet(6, APP, app, HOST, webPort, 2, new byte[0]), 40);
        assertArrayEquals(ends(HOST, APP, app, pp), checked(tun.toByteArray()));
        tun.reset();
        // The proxy's SYN-ACK (0x12) must come out looking as if it came from the web server's
        // port.
        nat.onPacket(packet(6, APP, pp, HOST, app, 0x12, new byte[0]), 40);
        assertArrayEquals(ends(HOST, APP, webPort, app), checked(tun.toByteArray()));

        try (Socket s = new Socket()) {
            s.setSoTimeout(10000);
            // Binding to the app's port makes this connection match the session the SYN opened. A
            // 200 reply with the body shows the bytes went through ss-server to the web server.
            s.bind(new InetSocketAddress("127.0.0.1", app));
            s.connect(new InetSocketAddress("127.0.0.1", pp));
            s.getOutputStream().write("GET / HTTP/1.1\r\nHost: h\r\nConnection: close\r\n\r\n".getBytes());
            String reply = new String(s.getInputStream().readAllBytes());
            // Content length 18 is the body's length. Connection: close ends the reply, so
            // readAllBytes returns.
            assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.endsWith("\r\n\r\nthrough the tunnel"));
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void dnsQueryIsAskedOverTcpAndAnsweredAsUdp() throws Exception {
        // The DNS listener sits on HOST with a backlog of 1, because only one forwarded query is
        // expected.
        try (ServerSocket dns = new ServerSocket(0, 1, InetAddress.getByAddress(HOST))) {
            dns.setSoTimeout(10000);
            VPNHeartBeatLocalVpnService.vpnheartbeat_DnsServer = "127.0.0.1";
            // These service statics decide where the handler forwards DNS queries.
            VPNHeartBeatLocalVpnService.vpnheartbeat_DnsPort = dns.getLocalPort();
            byte[] query = "the query".getBytes();
            // A UDP query from port 40000 to DNS port 53; the length passed is 28 header bytes
            // plus the payload.
            nat.onPacket(packet(17, APP, 40000, DNS, 53, 0, query), 28 + query.length);
            try (Socket c = dns.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                // The query arrives framed for TCP: a two-byte big-endian length, then the
                // message.
                byte[] q = new byte[in.readUnsignedShort()];
                in.readFully(q);
                assertArrayEquals(query, q);
                // The reply uses the same framing: length 11, then the 11 bytes of the answer
                // text.
                new DataOutputStream(c.getOutputStream()).write(new byte[]{0, 11, 't', 'h', 'e', ' ', 'a', 'n', 's', 'w', 'e', 'r', '!'});
            }
            // The answer is written from another thread, so the test polls until bytes appear.
            VPNHeartBeatTestSupport.waitFor(() -> tun.size() > 0);
            byte[] p = tun.toByteArray();
            // The answer must come from the DNS address and port 53, addressed to the app's port
            // 40000.
            assertArrayEquals(ends(DNS, APP, 53, 40000), checked(p));
            // The payload starts after the 20-byte IP header and the 8-byte UDP header.
            assertEquals("the answer!", new String(p, 28, p.length - 28));
        }
    }
}
