/*
 * Stand-in for the app's API server (the VPNHeartBeatSSController endpoints under
 * VPNHeartBeatAppGlobal.SERVER_BASE), which cannot be had here. A small HTTP server on 127.0.0.1
 * that answers every endpoint as {errCode, errMsg, data} from the request and per-cuid state,
 * checks secrets with the app's own VPNHeartBeatEnyUtils rule and hands out proxy URLs for the
 * local ss-server, XOR-encoded with the cuid.
 * Run alone: java apistub.VPNHeartBeatApiServer port ssPort ssPassword [method]
 */
package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatBean;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLeftTime;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatLuckyData;
import vpn.master.unblock.proxy.vpnmaster.model.VPNHeartBeatSsUrl;
import vpn.master.unblock.proxy.vpnmaster.utils.VPNHeartBeatEnyUtils;

public class VPNHeartBeatApiServer {

    /** Prize seconds of the lucky ring, index i = prize i (same table as the app's labels). */
    static final int[] PRIZES = {600, 1200, 1800, 3600, 300, 900, 2400, 7200};
    static final String VERSION = "1.0";
    static final List<String> DENIED_MCC = Arrays.asList("460");
    static final String ERR_PARAM = "1002";
    static final String ERR_SECRET = "1003";
    static final String ERR_NO_DRAW = "1004";

    /** One server of the list: id, country code, name, proxy URL. */
    private final String[][] vpnheartbeat_servers;
    private final Map<String, User> vpnheartbeat_users = new HashMap<>();
    private final Gson vpnheartbeat_gson = new Gson();
    private final Random vpnheartbeat_random = new Random();
    private int vpnheartbeat_nextIndex = -1;
    private HttpServer vpnheartbeat_server;

    static class User {
        int id;
        int left = 3600;
        boolean seen;
        int credit;
        int unread;
        int drawn = -1;
        int prizes;
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Map<String, String>> lastQuery = new HashMap<>();
        List<String> feedback = new ArrayList<>();
    }

    /** Thrown for a missing parameter, a wrong secret or an unknown endpoint; becomes the reply's errCode. */
    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public VPNHeartBeatApiServer(String ssHost, int ssPort, String ssPassword, String ssMethod) {
        String plain = ssMethod + ":" + ssPassword + "@" + ssHost + ":" + ssPort;
        String local = ssMethod + ":" + ssPassword + "@localhost:" + ssPort;
        vpnheartbeat_servers = new String[][]{
                {"1", "3", "Singapore", "ss://" + plain},
                {"2", "4", "Tokyo", "ss://" + base64(plain)},
                {"3", "7", "Sydney", "ss://" + local},
                {"4", "11", "Toronto", "ss://" + base64(local)}};
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public int start(int port) throws IOException {
        vpnheartbeat_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        vpnheartbeat_server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        vpnheartbeat_server.start();
        return vpnheartbeat_server.getAddress().getPort();
    }

    public void stop() {
        vpnheartbeat_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        VPNHeartBeatApiServer server = new VPNHeartBeatApiServer("127.0.0.1", Integer.parseInt(args[1]), args[2],
                args.length > 3 ? args[3] : "aes-256-cfb");
        System.out.println("API stand-in on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])) + "/newapp/");
    }

    public synchronized int count(String cuid, String endpoint) {
        Integer n = user(cuid).counts.get(endpoint);
        return n == null ? 0 : n;
    }

    public synchronized int leftTime(String cuid) {
        return user(cuid).left;
    }

    /** The parameters of this cuid's last request to the endpoint, or null. */
    public synchronized Map<String, String> lastQuery(String cuid, String endpoint) {
        return user(cuid).lastQuery.get(endpoint);
    }

    /** Test hook: the next GetRandomTime step-1 draw returns this index once. */
    public synchronized void nextIndex(int index) {
        vpnheartbeat_nextIndex = index;
    }

    private User user(String cuid) {
        User u = vpnheartbeat_users.get(cuid);
        if (u == null) {
            u = new User();
            u.id = vpnheartbeat_users.size() + 1;
            vpnheartbeat_users.put(cuid, u);
        }
        return u;
    }

    private void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        int status = 200;
        synchronized (this) {
            try {
                Object data = answer(endpoint, q, exchange.getLocalAddress());
                body.put("errCode", "0");
                body.put("errMsg", "ok");
                body.put("data", data);
            } catch (ApiError e) {
                body.put("errCode", e.code);
                body.put("errMsg", e.getMessage());
                if ("404".equals(e.code)) {
                    status = 404;
                }
            } catch (NumberFormatException e) {
                body.put("errCode", ERR_PARAM);
                body.put("errMsg", "bad parameter: " + e.getMessage());
            }
        }
        byte[] bytes = vpnheartbeat_gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String need(Map<String, String> q, String name) throws ApiError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(ERR_PARAM, "missing parameter " + name);
        }
        return v;
    }

    private static int needInt(Map<String, String> q, String name) throws ApiError {
        return Integer.parseInt(need(q, name));
    }

    private static void checkSecret(Map<String, String> q, String cuid, String nonce) throws ApiError {
        if (!VPNHeartBeatEnyUtils.getSecretStr(cuid, nonce).equals(need(q, "secret"))) {
            throw new ApiError(ERR_SECRET, "wrong secret");
        }
    }

    private Object answer(String endpoint, Map<String, String> q, InetSocketAddress local) throws ApiError {
        String cuid = need(q, "cuid");
        User u = user(cuid);
        Integer n = u.counts.get(endpoint);
        u.counts.put(endpoint, n == null ? 1 : n + 1);
        u.lastQuery.put(endpoint, q);
        switch (endpoint) {
            case "getssUrl": {
                String net = q.get("net_mmc");
                String sim = q.get("sim_mmc");
                if (DENIED_MCC.contains(net) || DENIED_MCC.contains(sim)) {
                    throw new ApiError("1001", "service not available in this region");
                }
                String[] s = server(need(q, "server_id"));
                VPNHeartBeatSsUrl data = new VPNHeartBeatSsUrl();
                data.setSsUrl(VPNHeartBeatEnyUtils.xorPass(cuid, s[3]));
                data.setLeft_time(u.left);
                data.setServer_id(s[0]);
                data.setCountry(s[1]);
                data.setAddress_name(s[2]);
                data.setIs_need_update(olderThan(q.get("version"), VERSION));
                data.setIs_new_user(u.seen ? 0 : 1);
                data.setEnjoy_unread_times(u.unread);
                u.seen = true;
                return data;
            }
            case "getServerAddress": {
                List<VPNHeartBeatBean.VpnDetail> list = new ArrayList<>();
                for (String[] s : vpnheartbeat_servers) {
                    VPNHeartBeatBean.VpnDetail d = new VPNHeartBeatBean.VpnDetail();
                    d.setServer_id(s[0]);
                    d.setCountry(s[1]);
                    d.setAddress_name(s[2]);
                    d.setSsurl(VPNHeartBeatEnyUtils.xorPass(cuid, s[3]));
                    list.add(d);
                }
                VPNHeartBeatBean bean = new VPNHeartBeatBean();
                bean.setList(list);
                return bean;
            }
            case "GetRandomTime": {
                int leftTime = needInt(q, "left_time");
                checkSecret(q, cuid, Integer.toString(leftTime));
                VPNHeartBeatLuckyData data = new VPNHeartBeatLuckyData();
                if (needInt(q, "step") == 1) {
                    u.drawn = vpnheartbeat_nextIndex >= 0 ? vpnheartbeat_nextIndex : vpnheartbeat_random.nextInt(PRIZES.length);
                    vpnheartbeat_nextIndex = -1;
                    data.setIndex(u.drawn);
                    data.setTime(PRIZES[u.drawn]);
                    data.setTotal_time(leftTime);
                    data.setCnt(u.prizes);
                    return data;
                }
                if (u.drawn < 0) {
                    throw new ApiError(ERR_NO_DRAW, "no draw to take");
                }
                int prize = PRIZES[u.drawn];
                u.left = leftTime + prize;
                u.prizes++;
                data.setIndex(u.drawn);
                data.setTime(prize);
                data.setTotal_time(u.left);
                data.setStars(prize <= 600 ? 1 : prize <= 1200 ? 2 : prize <= 2400 ? 3 : prize <= 3600 ? 4 : 5);
                data.setCnt(u.prizes);
                u.drawn = -1;
                return data;
            }
            case "reduceTime":
            case "newsetlefttime": {
                int time = needInt(q, "time");
                checkSecret(q, cuid, Integer.toString(time));
                u.left = time;
                return "reduceTime".equals(endpoint) ? (Object) Boolean.TRUE : leftTime(cuid, u);
            }
            case "getlefttime":
                return leftTime(cuid, u);
            case "newAddConnectTimes":
            case "addNewConnectSuccessTimes":
                return Boolean.TRUE;
            case "setenjoytime": {
                String inviter = need(q, "enjoy_cuid");
                checkSecret(q, cuid, inviter);
                User by = user(inviter);
                by.credit += 3600;
                by.unread++;
                return Boolean.TRUE;
            }
            case "setunreadtimestotime":
                u.left += u.credit;
                u.credit = 0;
                u.unread = 0;
                return u.left;
            case "feedback":
                u.feedback.add(need(q, "type_id") + "|" + need(q, "type") + "|" + need(q, "description")
                        + "|" + need(q, "country") + "|" + need(q, "device"));
                return "feedback " + u.feedback.size() + " received";
            case "getenjoyurl": {
                Map<String, String> share = new LinkedHashMap<>();
                share.put("url", "http://127.0.0.1:" + local.getPort() + "/newapp/share?from=" + cuid);
                share.put("content", "Join me and get 1 h of free time: " + share.get("url"));
                return share;
            }
            default:
                throw new ApiError("404", "no endpoint " + endpoint);
        }
    }

    private String[] server(String id) {
        for (String[] s : vpnheartbeat_servers) {
            if (s[0].equals(id)) {
                return s;
            }
        }
        return vpnheartbeat_servers[0];
    }

    private static VPNHeartBeatLeftTime leftTime(String cuid, User u) {
        VPNHeartBeatLeftTime data = new VPNHeartBeatLeftTime();
        data.setId(Integer.toString(u.id));
        data.setCuid(cuid);
        data.setLeft_time(Integer.toString(u.left));
        data.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return data;
    }

    /** Dotted version compare: true when version (missing counts as 0) is below current. */
    private static boolean olderThan(String version, String current) {
        String[] a = (version == null || version.isEmpty() ? "0" : version).split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
