/*
 * Carries one integer app value, which is zero until setApp is called.
 */
package vpn.master.unblock.proxy.vpnmaster.model;

public class VPNHeartBeatInvitebean {

    private int app;

    public void setApp(int param) {
        this.app = param;
    }

    public int getApp() {
        return this.app;
    }
}
