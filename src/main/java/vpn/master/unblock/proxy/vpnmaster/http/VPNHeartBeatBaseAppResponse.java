/*
 * Envelope each controller endpoint returns: error code, message and typed data.
 */
package vpn.master.unblock.proxy.vpnmaster.http;

public class VPNHeartBeatBaseAppResponse<T> {

    public String errCode;
    public String errMsg;
    public T data;

}
