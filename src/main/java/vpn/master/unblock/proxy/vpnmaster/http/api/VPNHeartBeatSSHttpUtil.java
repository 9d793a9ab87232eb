/*
 * Builds the query maps for the server calls and hands them to the cached VPNHeartBeatSSController
 * proxy. All calls but getLucky add the device cuid from VPNHeartBeatDeviceCuidUtil, and server
 * ids come from the default_serverid preference. Methods returning an Observable subscribe on the
 * io scheduler and deliver on the Android main thread, but send nothing until the caller
 * subscribes. The void methods subscribe at once with their own subscriber and no observeOn, so
 * those callbacks run on an io thread and only write log lines.
 */
package vpn.master.unblock.proxy.vpnmaster.http.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatApp;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatApiFactory;
import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLuckyData;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatDeviceCuidUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatEnyUtils;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatFileUtil;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatSPUtil;

public class VPNHeartBeatSSHttpUtil {


    /**
     * 上报并减去相应的时间
     */
    public static Observable<VPNHeartBeatBaseAppResponse<Boolean>> reduceTime(Context context, float time) {
        // The cast truncates toward zero: 12.9 becomes 12 and -0.7 becomes 0.
        int compensate = (int) time;
        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context));
        map.put(VPNHeartBeatSSController.ADD_TIME, compensate);
        // The secret is derived from the cuid and the truncated time, so it must use exactly the
        // int put under ADD_TIME.
        map.put(VPNHeartBeatSSController.ADD_SECRET, VPNHeartBeatEnyUtils.getSecretStr(VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context), compensate));
        return VPNHeartBeatApiFactory.getSSController().reduceTime(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the current vpnheartbeat_leftTime to setLeftTime, then reports that same value
     * through reduceTime with a ReduceSubscriber that only logs.
     */
    public static void reduceTimeVoid(Context context) {

        VPNHeartBeatLocalVpnService.setLeftTime(VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);
        reduceTime(context, VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime).subscribe(new ReduceSubscriber());
    }

    /**
     * 获取SS Url
     */
    public static Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatSsUrl>> getSSUrl(Context context) {

        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context));
        // Falls back to "-1" when no default server id has been stored.
        map.put(VPNHeartBeatSSController.SSURL_SERVER_ID, VPNHeartBeatSPUtil.getPreferences().get(context, "default_serverid", "-1"));
        map.put(VPNHeartBeatSSController.SSURL_NETMMC, VPNHeartBeatDeviceCuidUtil.getNetMcc(context));
        map.put(VPNHeartBeatSSController.SSURL_SIMMMC, VPNHeartBeatDeviceCuidUtil.getSimMcc(context));
        return VPNHeartBeatApiFactory.getSSController().getSSUrl(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取VPN服务器地址 */
    public static Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatBean>> getServerAddress(Context context) {
        Map<String, Object> map = new HashMap<>();
        // Uses the indexed key server_id[0], while getSSUrl sends the plain server_id.
        map.put(VPNHeartBeatSSController.SERVER_ADDRESS, VPNHeartBeatSPUtil.getPreferences().get(context, "default_serverid", "-1"));
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context));
        return VPNHeartBeatApiFactory.getSSController().getServerAddress(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上报连接成功信息
     */
    public static void vpnConnectVoid(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.CONNECTED_SERVER_ID, VPNHeartBeatSPUtil.getPreferences().get(context, "default_serverid", "-1"));
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context));
        // Fire and forget: the reply is ignored and only failures are logged.
        VPNHeartBeatApiFactory.getSSController().vpnConnected(map).subscribeOn(Schedulers.io()).subscribe(new ConnectSubscriber());
    }

    /**
     * Logs connection-report failures to the connect log; success does nothing.
     */
    static class ConnectSubscriber extends VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<Boolean>> {


        @Override
        public void onCompleted() {

        }




        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // super.onError runs first so the shared error handling happens before the message is
            // logged.
            VPNHeartBeatFileUtil.writeLogConnectContent("connectserror: " + e.getMessage());

        }

        @Override
        public void onNext(VPNHeartBeatBaseAppResponse<Boolean> booleanBaseAppResponse) {
        }
    }


    /**
     * Logs reduceTime outcomes to the ad log with vpnheartbeat_leftTime read at callback time, not
     * captured when the request was made.
     */
    static class ReduceSubscriber extends VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<Boolean>> {


        @Override
        public void onCompleted() {

        }



        @Override
        public void onError(Throwable e) {
            super.onError(e);
            VPNHeartBeatFileUtil.writeLogAdContent("onreduceError: " + e.getMessage() + VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);
        }

        @Override
        public void onNext(VPNHeartBeatBaseAppResponse<Boolean> booleanBaseAppResponse) {
            VPNHeartBeatFileUtil.writeLogAdContent("onreduceNext: " + VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime);

        }
    }

    /**
     * Reports that this install came from the device whose cuid is inviteCuid; the secret combines
     * both cuids, and the context comes from the application, not from a caller.
     */
    public static void inviteInstallVoid(String inviteCuid) {
        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.INVITE_ENJOY_CUID, inviteCuid);

        String cuid = VPNHeartBeatDeviceCuidUtil.getDeviceUuid(VPNHeartBeatApp.getContext());
        map.put(VPNHeartBeatSSController.CUID, cuid);
        map.put(VPNHeartBeatSSController.ADD_SECRET, VPNHeartBeatEnyUtils.getSecretStr(cuid, inviteCuid));
        VPNHeartBeatApiFactory.getSSController().installInvite(map).subscribeOn(Schedulers.io()).subscribe(new InstallSubscriber());
    }

    /**
     * Writes to the socket log for both outcomes.
     */
    static class InstallSubscriber extends VPNHeartBeatUnifySubscriber<VPNHeartBeatBaseAppResponse<Boolean>> {

        /**
         * onCompleted follows only a successful reply, so "install" is never logged after an
         * error.
         */
        @Override
        public void onCompleted() {
            VPNHeartBeatFileUtil.writeLogSocketContent("install");
        }



        @Override
        public void onError(Throwable e) {
            super.onError(e);
            VPNHeartBeatFileUtil.writeLogSocketContent("connectserror: " + e.getMessage());
        }

        @Override
        public void onNext(VPNHeartBeatBaseAppResponse<Boolean> booleanBaseAppResponse) {

        }
    }

    /**
     * Asks the server about invites for this device, sending only the cuid; the Integer result
     * arrives on the main thread.
     */
    public static Observable<VPNHeartBeatBaseAppResponse<Integer>> checkInstall() {
        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(VPNHeartBeatApp.getContext()));
        return VPNHeartBeatApiFactory.getSSController().checkInvite(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the caller's map unchanged, with no cuid added.
     */
    public static Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData>> getLucky(Map<String, Object> params) {
        return VPNHeartBeatApiFactory.getSSController().getLucky(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends one feedback entry with the cuid plus all five arguments, typeId as its number.
     */
    public static Observable<VPNHeartBeatBaseAppResponse<String>> feedback(Context context, int typeId, String type, String description, String country, String device) {
        Map<String, Object> map = new HashMap<>();
        map.put(VPNHeartBeatSSController.CUID, VPNHeartBeatDeviceCuidUtil.getDeviceUuid(context));
        map.put(VPNHeartBeatSSController.FEEDBACK_TYPEID, typeId);
        map.put(VPNHeartBeatSSController.FEEDBACK_TYPE, type);
        map.put(VPNHeartBeatSSController.FEEDBACK_DESCRIPTION, description);
        map.put(VPNHeartBeatSSController.FEEDBACK_COUNTRY, country);
        map.put(VPNHeartBeatSSController.FEEDBACK_DEVICE, device);
        return VPNHeartBeatApiFactory.getSSController().feedback(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



}
