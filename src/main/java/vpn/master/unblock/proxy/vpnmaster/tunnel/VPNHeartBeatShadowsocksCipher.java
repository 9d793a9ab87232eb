/*
 * Implements the byte-at-a-time cipher-feedback stream that the tunnel uses for each direction: a
 * key derived from the password, an IV, and an AES block encryptor whose output is XORed into the
 * data. State carries across update calls, so one instance must see every byte of its direction,
 * in order, exactly once.
 */
package vpn.master.unblock.proxy.vpnmaster.tunnel;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One direction of Shadowsocks' aes-256-cfb stream: CFB-128 over the AES block, a byte at a time.
 * (The JDK's AES/CFB/NoPadding holds back the tail of a part-filled block until the block fills,
 * which would stall a relayed stream, so the feedback is done here over AES/ECB.)
 */
public class VPNHeartBeatShadowsocksCipher {
    public static final String METHOD = "aes-256-cfb";
    public static final int IV_LENGTH = 16;

    private final Cipher vpnheartbeat_aes;
    private final boolean vpnheartbeat_encrypt;
    // The last cipher-text block (the IV at first); its encryption is the next key stream block.
    private final byte[] vpnheartbeat_register;
    private byte[] vpnheartbeat_stream;
    /**
     * Starts full, so the first byte forces a fresh key stream block made from the IV.
     */
    private int vpnheartbeat_pos = IV_LENGTH;

    public VPNHeartBeatShadowsocksCipher(String password, byte[] iv, boolean encrypt) throws GeneralSecurityException {
        vpnheartbeat_aes = Cipher.getInstance("AES/ECB/NoPadding");
        vpnheartbeat_aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password), "AES"));
        vpnheartbeat_encrypt = encrypt;
        vpnheartbeat_register = iv.clone();
    }

    /** Encrypts or decrypts len bytes of b in place. */
    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            if (vpnheartbeat_pos == IV_LENGTH) {
                // ECB with no padding turns exactly one 16-byte block into one, so the register's
                // encryption gives the next 16 key stream bytes.
                vpnheartbeat_stream = vpnheartbeat_aes.update(vpnheartbeat_register);
                vpnheartbeat_pos = 0;
            }
            byte in = b[i];
            b[i] = (byte) (in ^ vpnheartbeat_stream[vpnheartbeat_pos]);
            // CFB feeds back cipher text, which is the output byte when encrypting and the input
            // byte when decrypting. Example: 20 bytes in one call use AES(IV) for the first 16,
            // then AES of those 16 cipher-text bytes for the last 4; splitting the call anywhere
            // gives the same result because pos carries over.
            vpnheartbeat_register[vpnheartbeat_pos++] = vpnheartbeat_encrypt ? b[i] : in;
        }
    }

    /** OpenSSL's EVP_BytesToKey with MD5 and one round, as Shadowsocks derives its key. */
    static byte[] key(String password) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] pw = password.getBytes(Charset.forName("UTF-8"));
        byte[] key = new byte[32];
        byte[] last = new byte[0];
        // Each round is MD5(previous digest + password), and digest() also resets md5. Trace:
        // round one puts MD5(password) in bytes 0..15, round two puts MD5(that digest + password)
        // in 16..31, and n reaches 32.
        for (int n = 0; n < key.length; n += last.length) {
            md5.update(last);
            last = md5.digest(pw);
            System.arraycopy(last, 0, key, n, last.length);
        }
        return key;
    }
}
