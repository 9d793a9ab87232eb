/*
 * Declares the server API as a Retrofit interface: each method is an HTTP GET whose query string
 * comes entirely from the map passed in, and whose JSON reply is parsed into
 * VPNHeartBeatBaseAppResponse with a typed data field. The string constants are the query keys
 * callers put into those maps. Through the RxJava call adapter each method returns a cold
 * Observable, so no request is sent until something subscribes.
 */
package vpn.master.unblock.proxy.vpnmaster.http.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

import vpn.master.unblock.proxy.vpnmaster.http.VPNHeartBeatBaseAppResponse;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLeftTime;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLuckyData;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatShareContent;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;

public interface VPNHeartBeatSSController {

    //获取SS URL
    static final String CUID = "cuid";
    /**
     * Same value as INIT_SERVER_ID and CONNECTED_SERVER_ID; all three produce a server_id query
     * parameter.
     */
    static final String SSURL_SERVER_ID = "server_id";
    /**
     * Indexed form of the server id key, used by getServerAddress in VPNHeartBeatSSHttpUtil.
     */
    static final String SERVER_ADDRESS = "server_id[0]";
    /**
     * Network and SIM country codes sent with getSSUrl.
     */
    static final String SSURL_NETMMC = "net_mmc";
    static final String SSURL_SIMMMC = "sim_mmc";

    static final String INIT_SERVER_ID = "server_id";
    static final String CONNECTED_SERVER_ID = "server_id";

    /**
     * Same value as INVITE_SECRET, so both reach the server under one query key.
     */
    static final String ADD_SECRET = "secret";
    /**
     * Same value as LUCKY_TIME.
     */
    static final String ADD_TIME = "time";


    //APP 相关
    static final String APP_TYPE = "type";
    static final String APP_ADV_TYPE = "adv_type";
    static final String APP_IS_INSTALL = "is_install";

    //邀请朋友
    static final String INVITE_SECRET = "secret";
    /**
     * Cuid of the inviting device, sent by inviteInstallVoid.
     */
    static final String INVITE_ENJOY_CUID = "enjoy_cuid";


    //LUCKY
    static final String LUCKY_TIME = "time";
    static final String LUCKY_SECONDS = "seconds";
    static final String LUCKY_CLICKED = "clicked";

    /**
     * VPNHeartBeatSSHttpUtil.getLucky passes the caller's map unchanged, so callers fill in these
     * lucky keys themselves.
     */
    static final String LUCKY_STEP = "step";
    static final String LUCKY_LEFT_TIME = "left_time";

    /**
     * Keys filled by VPNHeartBeatSSHttpUtil.feedback, one per argument.
     */
    static final String FEEDBACK_TYPEID = "type_id";
    static final String FEEDBACK_TYPE = "type";
    static final String FEEDBACK_DESCRIPTION = "description";
    static final String FEEDBACK_COUNTRY = "country";
    static final String FEEDBACK_DEVICE = "device";


    //获取剩余时间
    @GET("newapp/getlefttime")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatLeftTime>> ggetLeftTime(@QueryMap Map<String, Object> params);
    //初始化接口
    @GET("newAddConnectTimes")
    Observable<VPNHeartBeatBaseAppResponse<Boolean>> vpnInit(@QueryMap Map<String, Object> params);

    //扣减时间
    @GET("reduceTime")
    Observable<VPNHeartBeatBaseAppResponse<Boolean>> reduceTime(@QueryMap Map<String, Object> params);

    //上报VPN连接成功
    @GET("addNewConnectSuccessTimes")
    Observable<VPNHeartBeatBaseAppResponse<Boolean>> vpnConnected(@QueryMap Map<String, Object> params);

    //获取SS Url
    @GET("getssUrl")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatSsUrl>> getSSUrl(@QueryMap Map<String, Object> params);

    //检测是否是邀请的朋友
    @GET("setunreadtimestotime")
    Observable<VPNHeartBeatBaseAppResponse<Integer>> checkInvite(@QueryMap Map<String, Object> params);

    //上报邀请安装
    @GET("setenjoytime")
    Observable<VPNHeartBeatBaseAppResponse<Boolean>> installInvite(@QueryMap Map<String, Object> params);

    // 获取服务器IP地址
    @GET("getServerAddress")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatBean>> getServerAddress(@QueryMap Map<String, Object> params);

    // 抽奖
    @GET("GetRandomTime")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData>> getLucky(@QueryMap Map<String, Object> params);

    // 提交反馈信息
    @GET("feedback")
    Observable<VPNHeartBeatBaseAppResponse<String>> feedback(@QueryMap Map<String, Object> params);
    
    @GET("getenjoyurl")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatShareContent>> getShareContent(@QueryMap Map<String, Object> params);

    /**
     * Replies with the same left-time type as the getlefttime call.
     */
    @GET("newsetlefttime")
    Observable<VPNHeartBeatBaseAppResponse<VPNHeartBeatLeftTime>> setLeftTime(@QueryMap Map<String, Object> params);

}
