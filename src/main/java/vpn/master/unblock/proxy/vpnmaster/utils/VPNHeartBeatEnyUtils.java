/*
 * Provides string helpers for a shared-secret scheme. xorPass XORs every character of data with
 * the first character of secret, so applying it twice with the same secret restores the input.
 * getSecretStr turns sid into a character sequence with a running product modulo 121, appends the
 * nonce, and hashes the result. getMd5 returns the lowercase hex MD5 of a string.
 */
package vpn.master.unblock.proxy.vpnmaster.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VPNHeartBeatEnyUtils {

    public static String xorPass(String secret, String data) {
        StringBuffer stringBuffer = new StringBuffer();

        // An empty secret returns data unchanged. An empty data string returns "". Only
        // secret.charAt(0) is ever used.
        if (secret.length() <= 0) {
            return data;
        }

        if (data.length() <= 0) {
            return "";
        }

        for (int i = 0; i < data.length(); i++) {
            stringBuffer.append((char) (data.charAt(i) ^ secret.charAt(0)));
        }

        return stringBuffer.toString();
    }

    public static String getSecretStr(String sid, int nonce) {

        int i;
        int variable = 1;

        String secret = "";
        for (i = 0; i < sid.length(); i++) {
            // Each char is widened to its code. Multiplication binds before %, so variable stays
            // in 0..120. Example sid "ab": 1*97%121 = 97, then 97*98 = 9506, and 9506 % 121 = 68,
            // giving chars 97 and 68.
            variable = (variable * Integer.valueOf( sid.charAt(i)) % 121);
            secret += (char) (variable);
        }
        return getMd5(secret + Integer.toString(nonce));
    }

    /**
     * Gives the same result as the int overload for the same digits, since that overload appends
     * Integer.toString(nonce).
     */
    public static String getSecretStr(String sid, String nonce) {

        int i;
        int variable = 1;

        String secret = "";
        for (i = 0; i < sid.length(); i++) {
            variable = (variable * Integer.valueOf( sid.charAt(i)) % 121);
            secret += (char) (variable);
        }
        return getMd5(secret + nonce);
    }




    public static String getMd5(String plainText) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        byte[] digestbyte = digest.digest(plainText.getBytes());
        StringBuilder hexString = new StringBuilder(40);
        for (byte digest_item : digestbyte) {
            int b = digest_item & 0xFF;
            // A byte below 0x10 has a zero high nibble, so a "0" is prepended. For example 0x0A
            // becomes "0a", which keeps every byte at two chars and the result at 32.
            if (b >> 4 == 0x00) {
                hexString.append("0");
                hexString.append(Integer.toHexString(b));
            } else
                hexString.append(Integer.toHexString(b));
        }
        return hexString.toString();

    }
}
