/*
 * Stand-in for the TUN device, for Robolectric runs: a shadow of VpnService.Builder#establish,
 * which Robolectric leaves returning null. Written from the VPN service's use of it.
 */
package hoststub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The interface handed out is a fresh temporary file opened read-write: like a non-blocking TUN on
 * which the system sends nothing, a read finds no packet, and every packet the service writes
 * is taken (kept in the file).
 */
@Implements(VpnService.Builder.class)
public class VPNHeartBeatShadowTun {

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Android's establish builds a TUN interface from the builder's addresses and routes; here
        // every builder setting is ignored.
        File device = File.createTempFile("vpnheartbeat-tun", null);
        device.deleteOnExit();
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
