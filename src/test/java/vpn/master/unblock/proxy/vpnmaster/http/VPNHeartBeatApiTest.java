/*
 * Calls each endpoint through VPNHeartBeatSSHttpUtil or the VPNHeartBeatSSController from
 * VPNHeartBeatApiFactory. It checks the replies against state read straight from
 * VPNHeartBeatApiServer: left time, per-endpoint counts and the last query. call() turns an
 * Observable into its single reply by running the looper until onNext or onError fires. params()
 * builds the request map the controller methods take, always with this device's cuid. The Void
 * helpers return nothing, so their effect is awaited through the server's counters.
 */
package vpn.master.unblock.proxy.vpnmaster.http;

import static org.junit.Assert.*;
import static vpn.master.unblock.proxy.vpnmaster.VPNHeartBeatTestSupport.*;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.VPNHeartBeatApiServer;
import rx.Observable;
import vpn.master.unblock.proxy.vpnmaster.core.VPNHeartBeatLocalVpnService;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSController;
import vpn.master.unblock.proxy.vpnmaster.http.api.VPNHeartBeatSSHttpUtil;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLuckyData;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatEnyUtils;

/** Every API call of the app, through its own Retrofit set-up, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VPNHeartBeatApiTest {

    private VPNHeartBeatApiServer api;
    private Context ctx;
    private String cuid;
    private VPNHeartBeatSSController ss;

    @Before
    public void setUp() throws Exception {
        // api() gives this test a new device id, so cuid() below returns a fresh user.
        api = api();
        ctx = RuntimeEnvironment.getApplication();
        cuid = cuid();
        ss = VPNHeartBeatApiFactory.getSSController();
    }

    private static <T> VPNHeartBeatBaseAppResponse<T> call(Observable<VPNHeartBeatBaseAppResponse<T>> o) throws Exception {
        AtomicReference<Object> r = new AtomicReference<>();
        // The value and the error go into the same reference; the instanceof check below tells
        // them apart.
        o.subscribe(r::set, r::set);
        waitFor(() -> r.get() != null);
        // An error reply fails the test with the original throwable as its cause.
        if (r.get() instanceof Throwable) throw new AssertionError((Throwable) r.get());
        @SuppressWarnings("unchecked") VPNHeartBeatBaseAppResponse<T> reply = (VPNHeartBeatBaseAppResponse<T>) r.get();
        return reply;
    }

    private Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("cuid", cuid);
        // Arguments alternate key and value; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void ssUrlAndServerListDecodeToTheLocalSsServer() throws Exception {
        VPNHeartBeatSsUrl url = call(VPNHeartBeatSSHttpUtil.getSSUrl(ctx)).data;
        // The ss URL is only readable after VPNHeartBeatEnyUtils.xorPass with this device's cuid.
        assertTrue(VPNHeartBeatEnyUtils.xorPass(cuid, url.getSsUrl()).startsWith("ss://"));
        assertEquals(api.leftTime(cuid), url.getLeft_time());
        assertFalse(url.getIs_need_update());

        VPNHeartBeatBaseAppResponse<VPNHeartBeatBean> list = call(VPNHeartBeatSSHttpUtil.getServerAddress(ctx));
        assertEquals("0", list.errCode);
        HashSet<String> urls = new HashSet<>();
        for (VPNHeartBeatBean.VpnDetail d : list.data.getList()) {
            String plain = VPNHeartBeatEnyUtils.xorPass(cuid, d.getSsurl());
            assertTrue(plain, plain.startsWith("ss://"));
            urls.add(plain);
        }
        // The list must hold more than one distinct URL, and one of them must be the local
        // ss-server's.
        assertTrue(urls.size() > 1);
        assertTrue(urls.contains("ss://" + SS_METHOD + ":" + SS_PASSWORD + "@127.0.0.1:" + ssPort()));
    }

    @Test
    public void leftTimeIsStoredCheckedAndReadBack() throws Exception {
        // 1234.7 is sent and 1234 is stored, so the fraction is dropped, not rounded.
        assertTrue(call(VPNHeartBeatSSHttpUtil.reduceTime(ctx, 1234.7f)).data);
        assertEquals(1234, api.leftTime(cuid));

        VPNHeartBeatLocalVpnService.vpnheartbeat_leftTime = 999;
        // reduceTimeVoid reports the service's current leftTime, the 999 set just above.
        VPNHeartBeatSSHttpUtil.reduceTimeVoid(ctx);
        waitFor(() -> api.leftTime(cuid) == 999);
        // The left time comes back as a string.
        assertEquals("999", call(ss.ggetLeftTime(params())).data.getLeft_time());

        // The secret is tied to this cuid and the value 500; setLeftTime accepts that matching
        // pair.
        String secret = VPNHeartBeatEnyUtils.getSecretStr(cuid, 500);
        assertEquals("500", call(ss.setLeftTime(params("time", 500, "secret", secret))).data.getLeft_time());

        // a secret made for another time is refused and changes nothing
        VPNHeartBeatBaseAppResponse<Boolean> refused = call(ss.reduceTime(params("time", 9999, "secret", secret)));
        // A refusal is a non-zero errCode with null data, and the stored 500 stays unchanged.
        assertNotEquals("0", refused.errCode);
        assertNull(refused.data);
        assertEquals(500, api.leftTime(cuid));
    }

    @Test
    public void luckyDrawAddsTheDrawnPrize() throws Exception {
        int left = api.leftTime(cuid);
        // A lucky-draw request needs a secret made for the current left time.
        String secret = VPNHeartBeatEnyUtils.getSecretStr(cuid, left);
        // nextIndex fixes which prize the next draw returns.
        api.nextIndex(3);
        // Step 1 returns only the drawn index. Step 2 grants the prize, which is 3600 for index 3.
        assertEquals(3, call(VPNHeartBeatSSHttpUtil.getLucky(params("left_time", left, "secret", secret, "step", 1))).data.getIndex());
        VPNHeartBeatLuckyData prize = call(VPNHeartBeatSSHttpUtil.getLucky(params("left_time", left, "secret", secret, "step", 2))).data;
        assertEquals(3600, prize.getTime());
        assertEquals(left + 3600, prize.getTotal_time());
        assertEquals(left + 3600, api.leftTime(cuid));

        // A left_time one above the secret's value is refused.
        VPNHeartBeatBaseAppResponse<VPNHeartBeatLuckyData> refused = call(VPNHeartBeatSSHttpUtil.getLucky(params("left_time", left + 1, "secret", secret, "step", 1)));
        assertNotEquals("0", refused.errCode);
        assertNull(refused.data);
    }

    @Test
    public void reportsInviteCreditFeedbackAndShare() throws Exception {
        int connects = api.count(cuid, "addNewConnectSuccessTimes");
        VPNHeartBeatSSHttpUtil.vpnConnectVoid(ctx);
        waitFor(() -> api.count(cuid, "addNewConnectSuccessTimes") == connects + 1);
        // server_id -1 is accepted by vpnInit.
        assertTrue(call(ss.vpnInit(params("server_id", "-1"))).data);

        // an install invited by this device's own cuid credits it; checkInstall moves the credit in
        int left = api.leftTime(cuid), invites = api.count(cuid, "setenjoytime");
        VPNHeartBeatSSHttpUtil.inviteInstallVoid(cuid);
        waitFor(() -> api.count(cuid, "setenjoytime") == invites + 1);
        // The credit shows up as one unread enjoy time in the next getSSUrl reply.
        assertEquals(1, call(VPNHeartBeatSSHttpUtil.getSSUrl(ctx)).data.getEnjoy_unread_times());
        // checkInstall returns the new total: the earlier left time plus 3600.
        assertEquals(Integer.valueOf(left + 3600), call(VPNHeartBeatSSHttpUtil.checkInstall()).data);

        VPNHeartBeatBaseAppResponse<String> fb = call(VPNHeartBeatSSHttpUtil.feedback(ctx, 2, "speed", "slow at night", "US", "robolectric"));
        assertEquals("0", fb.errCode);
        assertNotNull(fb.data);

        // The share URL carries this device's cuid.
        assertTrue(call(ss.getShareContent(params())).data.getUrl().contains(cuid));
    }
}
