package vpn.master.unblock.proxy.vpnmaster.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatShadowsocksConfigTest {

    @Test
    public void parsesBothFormsAndRefusesBadOnes() {
        // The password contains both : and @, so the method must be split off at the first colon
        // and the host at the last @.
        String plain = "aes-256-cfb:pa:ss@word@127.0.0.1:8388";
        for (String url : new String[]{"ss://" + plain, "ss://" + Base64.getEncoder().encodeToString(plain.getBytes())}) {
            VPNHeartBeatShadowsocksConfig c = VPNHeartBeatShadowsocksConfig.parse(url);
            assertEquals("aes-256-cfb", c.vpnheartbeat_method);
            assertEquals("pa:ss@word", c.vpnheartbeat_password);
            assertEquals(new InetSocketAddress("127.0.0.1", 8388), c.vpnheartbeat_ServerAddress);
        }
        for (String bad : new String[]{"http://" + plain, "ss://aes-256-cfb:pw@127.0.0.1", "ss://rc4-md5:pw@127.0.0.1:1",
                "ss://aes-256-cfb:pw@127.0.0.1:70000", "ss://%%%", null}) {
            assertThrows(bad, IllegalArgumentException.class, () -> VPNHeartBeatShadowsocksConfig.parse(bad));
        }
    }
}
