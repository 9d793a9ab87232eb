/*
 * Opens and wraps one TCP connection to the Shadowsocks server. The constructor connects, sends a
 * random IV in the clear and then the encrypted target header; after that, write and read carry
 * the relayed bytes. Outgoing bytes go through the encryptor, and incoming ones go through a
 * decryptor built lazily from the server's own IV on the first read. Each cipher keeps
 * per-direction state, so each direction should be driven by one thread at a time.
 */
package vpn.master.unblock.proxy.vpnmaster.tunnel;

import android.net.VpnService;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * A connection to one IPv4 target through the Shadowsocks server, on a socket the VPN leaves
 * outside itself. Each direction starts with its own IV; the target address header goes first.
 */
public class VPNHeartBeatShadowsocksTunnel implements Closeable {
    private final Socket vpnheartbeat_socket;
    private final InputStream vpnheartbeat_in;
    private final OutputStream vpnheartbeat_out;
    private final String vpnheartbeat_password;
    private final VPNHeartBeatShadowsocksCipher vpnheartbeat_encryptor;
    private VPNHeartBeatShadowsocksCipher vpnheartbeat_decryptor;

    public VPNHeartBeatShadowsocksTunnel(VPNHeartBeatShadowsocksConfig config, VpnService service, InetSocketAddress target) throws IOException, GeneralSecurityException {
        // A channel's socket has its descriptor before it connects, so it can be protected first.
        vpnheartbeat_socket = SocketChannel.open().socket();
        // protect keeps this socket's traffic off the VPN interface; without it, the connection to
        // the server would be routed back into the VPN itself.
        service.protect(vpnheartbeat_socket);
        // Throws if the server has not accepted the connection within 10 seconds.
        vpnheartbeat_socket.connect(config.vpnheartbeat_ServerAddress, 10000);
        vpnheartbeat_in = vpnheartbeat_socket.getInputStream();
        vpnheartbeat_out = vpnheartbeat_socket.getOutputStream();
        vpnheartbeat_password = config.vpnheartbeat_password;
        byte[] iv = new byte[VPNHeartBeatShadowsocksCipher.IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        vpnheartbeat_encryptor = new VPNHeartBeatShadowsocksCipher(vpnheartbeat_password, iv, true);
        // The IV must precede everything else and is sent unencrypted, because the server needs it
        // to build its own decryptor.
        vpnheartbeat_out.write(iv);
        byte[] ip = target.getAddress().getAddress();
        int port = target.getPort();
        // Header: type byte 1, the four address bytes, then the port high byte first; port 443,
        // for instance, is sent as 0x01, 0xBB. Expects a resolved IPv4 target.
        write(new byte[]{1, ip[0], ip[1], ip[2], ip[3], (byte) (port >> 8), (byte) port}, 0, 7);
    }

    /** Sends len bytes of b, encrypting them in b. */
    public void write(byte[] b, int off, int len) throws IOException {
        // Encrypts in place, so after the call the caller's buffer holds cipher text and cannot be
        // sent again as plain data.
        vpnheartbeat_encryptor.update(b, off, len);
        vpnheartbeat_out.write(b, off, len);
    }

    /** Reads and decrypts what the target sent; -1 at its end. */
    public int read(byte[] b, int off, int len) throws IOException {
        // The server's reply starts with its own 16-byte IV, which may arrive in pieces, so all of
        // it is gathered before any payload is decrypted.
        if (vpnheartbeat_decryptor == null) {
            byte[] iv = new byte[VPNHeartBeatShadowsocksCipher.IV_LENGTH];
            for (int got = 0, n; got < iv.length; got += n) {
                n = vpnheartbeat_in.read(iv, got, iv.length - got);
                if (n < 0) {
                    // A stream that ends before the IV is complete counts as end of stream.
                    return -1;
                }
            }
            try {
                vpnheartbeat_decryptor = new VPNHeartBeatShadowsocksCipher(vpnheartbeat_password, iv, false);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        // Only the n bytes actually read pass through the decryptor, which keeps its position in
        // step with the stream; nothing is decrypted on 0 or -1.
        int n = vpnheartbeat_in.read(b, off, len);
        if (n > 0) {
            vpnheartbeat_decryptor.update(b, off, n);
        }
        return n;
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        // Loops until exactly len bytes are decrypted into b, or throws EOFException when the
        // stream ends first; with len 0 it reads nothing.
        while (len > 0) {
            int n = read(b, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the socket also closes its two streams; the ciphers hold nothing that needs
        // releasing.
        vpnheartbeat_socket.close();
    }
}
