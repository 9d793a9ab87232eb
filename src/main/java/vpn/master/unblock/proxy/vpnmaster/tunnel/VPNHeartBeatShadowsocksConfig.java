/*
 * Parses a proxy URL into a server address, method and password, decoding the base64 form first
 * when no '@' is visible. Its result feeds the tunnel, which reads the password and the inherited
 * server address.
 */
package vpn.master.unblock.proxy.vpnmaster.tunnel;

import android.util.Base64;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Shadowsocks server from a proxy URL: ss://method:password@host:port, or the same text after
 * ss:// in base64. Only the method VPNHeartBeatShadowsocksCipher speaks is taken.
 */
public class VPNHeartBeatShadowsocksConfig extends VPNHeartBeatConfig {
    public String vpnheartbeat_method;
    public String vpnheartbeat_password;

    // The password runs to the last '@' that leaves host:port behind it.
    private static final Pattern vpnheartbeat_pattern = Pattern.compile("([^:]+):(.*)@(.+):(\\d{1,5})");

    /**
     * @throws IllegalArgumentException when the URL is not one of the two forms, the method is
     *                                  another one or the port is out of range
     */
    public static VPNHeartBeatShadowsocksConfig parse(String proxyUrl) {
        if (proxyUrl == null || !proxyUrl.startsWith("ss://")) {
            throw new IllegalArgumentException("not a Shadowsocks URL");
        }
        String text = proxyUrl.substring(5);
        if (text.indexOf('@') < 0) {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, which
            // matches the documented failure.
            text = new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
        }
        Matcher m = vpnheartbeat_pattern.matcher(text);
        if (!m.matches() || !VPNHeartBeatShadowsocksCipher.METHOD.equals(m.group(1))) {
            throw new IllegalArgumentException("bad Shadowsocks URL");
        }
        VPNHeartBeatShadowsocksConfig config = new VPNHeartBeatShadowsocksConfig();
        config.vpnheartbeat_method = m.group(1);
        config.vpnheartbeat_password = m.group(2);
        // Any five digits pass the pattern, so a port such as 70000 is only refused here, by
        // InetSocketAddress throwing IllegalArgumentException; a host name is also looked up at
        // this point.
        config.vpnheartbeat_ServerAddress = new InetSocketAddress(m.group(3), Integer.parseInt(m.group(4)));
        return config;
    }
}
