package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform server (sign-in, real-name, NPPA reports, orders, analytics), which
 * can't be had here. It answers on a free loopback port, on the paths and fields that the SDK
 * sends and reads, deciding each answer from what it is sent and what it holds.
 */
public class PlatformStub {
    public static class User {
        public int uid;
        public String phone;
        public String password;
        public int identifyStatus;
        public int pendingStatus;
        public String pi = "";
        public int age;
    }

    private final String partnerId;
    private final String partnerKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;
    private boolean nextIdentifyPending;

    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final List<JSONObject> online = new ArrayList<>();
    public final List<JSONObject> offline = new ArrayList<>();
    public final List<JSONObject> events = new ArrayList<>();
    public final List<Map<String, String>> orders = new ArrayList<>();

    public PlatformStub(String partnerId, String partnerKey) {
        this.partnerId = partnerId;
        this.partnerKey = partnerKey;
    }

    /** Starts on a free loopback port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    /** A test's own call: the next identify answers pending (3) until a session check. */
    public synchronized void makeNextIdentifyPending() {
        nextIdentifyPending = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), body, token);
            }
        } catch (Exception e) {
            reply = fail(500, "bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String body, String token) throws Exception {
        if (path.startsWith("/sdk/intf/")) {
            Map<String, String> form = parseForm(body);
            if (!partnerId.equals(form.get("partnerId")) || !sign(form.get("timestamp")).equals(form.get("sign"))) {
                return fail(1003, "签名错误");
            }
            if (path.equals("/sdk/intf/analytics/batch.go")) {
                JSONArray list = new JSONArray(form.get("events"));
                for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i));
                return ok("已接收", new JSONObject().put("accepted", list.length()));
            }
            if (path.equals("/sdk/intf/unipay/order.go")) {
                if (Integer.parseInt(form.get("amount")) <= 0) return fail(2001, "订单金额无效");
                String orderNo = "PO" + (orders.size() + 1) + hex(4);
                form.put("orderNo", orderNo);
                form.put("paid", "false");
                orders.add(form);
                return ok("下单成功", new JSONObject().put("orderNo", orderNo)
                        .put("payURL", baseUrl + "/SiorySDK/pay.html?orderNo=" + orderNo));
            }
            return fail(404, "not found");
        }
        JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        String phone = json.optString("phone");
        User me = sessions.get(token);
        switch (path) {
            case "/account/auth/sdk/sms/send": {
                if (!phone.matches("1\\d{10}")) return fail(1001, "手机号格式错误");
                String scene = json.optString("scene");
                if (scene.equals("REGISTER") && users.containsKey(phone)) return fail(1004, "该手机号已注册");
                if (scene.equals("RESET_PWD") && !users.containsKey(phone)) return fail(1007, "账号不存在");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + scene, code);
                System.out.println("[platform stub] SMS " + scene + " to " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
            case "/account/auth/sdk/register": {
                if (!takeCode(phone, "REGISTER", json.optString("code"))) return fail(1002, "验证码错误");
                if (users.containsKey(phone)) return fail(1004, "该手机号已注册");
                User user = newUser(phone, json.optString("password"));
                return ok("注册成功", userData(user, login(user)));
            }
            case "/account/auth/sdk/login": {
                JSONObject cred = json.optJSONObject("credentials");
                phone = cred == null ? "" : cred.optString("phone");
                User user = users.get(phone);
                if ("PASSWORD".equals(json.optString("channel"))) {
                    if (user == null || !user.password.equals(cred.optString("password"))) {
                        return fail(1005, "账号或密码错误");
                    }
                } else if ("PHONE".equals(json.optString("channel"))) {
                    if (!takeCode(phone, "LOGIN", cred.optString("code"))) return fail(1002, "验证码错误");
                    if (user == null) user = newUser(phone, "");
                } else {
                    return fail(1006, "不支持的登录方式");
                }
                return ok("登录成功", userData(user, login(user)));
            }
            case "/account/auth/sdk/password/change": {
                if (!takeCode(phone, "RESET_PWD", json.optString("code"))) return fail(1002, "验证码错误");
                if (!users.containsKey(phone)) return fail(1007, "账号不存在");
                users.get(phone).password = json.optString("pwd");
                return ok("密码已重置", null);
            }
            case "/account/auth/sdk/identify": {
                if (me == null) return fail(401, "请先登录");
                String idCard = json.optString("idCard");
                LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                me.age = Period.between(birth, LocalDate.now()).getYears();
                int status = me.age >= 18 ? 2 : 1;
                me.pi = hex(19);
                if (nextIdentifyPending) {
                    nextIdentifyPending = false;
                    me.pendingStatus = status;
                    me.identifyStatus = 3;
                    return ok("审核中", new JSONObject().put("identifyStatus", 3));
                }
                me.identifyStatus = status;
                return ok("认证成功", userData(me, token));
            }
            case "/account/auth/sdk/session/check": {
                if (me == null) {
                    return ok("会话无效", new JSONObject().put("expired", true)
                            .put("reason", token.isEmpty() ? "NO_TOKEN" : "SESSION_EXPIRED"));
                }
                if (me.identifyStatus == 3) me.identifyStatus = me.pendingStatus;
                return ok("会话有效", userData(me, token).put("expired", false));
            }
            case "/account/auth/sdk/nppa/behavior/online":
            case "/account/auth/sdk/nppa/behavior/offline": {
                boolean byPi = json.optInt("ct", -1) == 0;
                if (json.optString("si").isEmpty() || json.optString(byPi ? "pi" : "di").isEmpty()) {
                    return fail(1008, "上报参数缺失");
                }
                if (path.endsWith("offline") && online.stream().noneMatch(r -> r.optString("si").equals(json.optString("si")))) {
                    return fail(1009, "未知的 si");
                }
                (path.endsWith("online") ? online : offline).add(json);
                return ok("已上报", null);
            }
            default:
                return fail(404, "not found");
        }
    }

    private boolean takeCode(String phone, String scene, String code) {
        return code != null && code.equals(codes.remove(phone + "|" + scene));
    }

    public User newUser(String phone, String password) {
        User user = new User();
        user.uid = 10001 + users.size();
        user.phone = phone;
        user.password = password;
        users.put(phone, user);
        return user;
    }

    public String login(User user) {
        String token = hex(24);
        sessions.put(token, user);
        return token;
    }

    private static JSONObject userData(User user, String token) throws Exception {
        JSONObject data = new JSONObject().put("uid", user.uid).put("token", token)
                .put("identifyStatus", user.identifyStatus).put("phone", user.phone);
        if (user.identifyStatus == 1 || user.identifyStatus == 2) data.put("pi", user.pi).put("age", user.age);
        return data;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** MD5 of key + "partnerId" + id + "timestamp" + timestamp, upper-case hex. */
    private String sign(String timestamp) throws Exception {
        byte[] md = MessageDigest.getInstance("MD5").digest(
                (partnerKey + "partnerId" + partnerId + "timestamp" + timestamp).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().withUpperCase().formatHex(md);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject ok(String msg, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject().put("code", 0).put("msg", msg);
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
