// Stands in for the app's REST backend (api.md): an in-memory HTTP server seeded from seed.json, reached as the JVM's HTTP proxy.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {

    private static final String WEB = "http://app.example/web";
    private static final String[] ORDER_STATUS = {"待接单", "已接单", "已拒绝", "已就诊", "已取消", "已退款", "已评价", "已完成"};
    private static final Set<String> OPEN = Set.of("/auth/login", "/auth/requestSmsCode", "/auth/verifySmsCode",
            "/doctor/register", "/web/restgeneral/firstPageBanner");
    private static final Set<String> PROFILE = Set.of("photo", "name", "gender", "description", "address", "email", "linkage", "birthday");
    private static final Set<String> CERTS = Set.of("workPermitCert1", "workPermitCert2", "qualPermitCert1", "qualPermitCert2");
    private static final Set<String> JOB = Set.of("hospital", "hospitalId", "department", "departmentId", "title", "titleId", "workTime");
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");
    private static final Pattern NUMBER = Pattern.compile("/(\\d+)");

    private final HttpServer server;
    /**
     * All state lives only in these in-memory maps and lists, rebuilt from seed.json at each
     * start, so no registration, order change or upload outlives the process as it would in a real
     * backend's storage.
     */
    private final JSONObject seed;
    private final Map<Integer, JSONObject> doctors = new TreeMap<>(), patients = new TreeMap<>();
    private final List<JSONObject> relations, applies, services, orders, incomes, groups;
    private final List<JSONObject> feedback = new ArrayList<>(), published = new ArrayList<>();
    private final Map<Integer, Map<Integer, String>> friends = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, String> imTokens = new HashMap<>();
    private final Map<String, JSONArray> conversations = new HashMap<>();
    private final Map<String, String[]> pages = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int nextId;

    public StubServer(int port) {
        try {
            seed = JSON.parseObject(new String(StubServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        list(seed, "doctors").forEach(d -> doctors.put(d.getInteger("id"), d));
        list(seed, "patients").forEach(p -> patients.put(p.getInteger("id"), p));
        nextId = Math.max(Collections.max(doctors.keySet()), Collections.max(patients.keySet())) + 1;
        relations = list(seed, "relations");
        applies = list(seed, "applies");
        services = list(seed, "services");
        orders = list(seed, "orders");
        incomes = list(seed, "incomes");
        groups = list(seed, "messageGroups");
        for (Object pair : seed.getJSONArray("friends")) {
            befriend(((JSONArray) pair).getIntValue(0), ((JSONArray) pair).getIntValue(1));
        }
        list(seed, "pages").forEach(p -> page(p.getString("url"), p.getString("title"), p.getString("text")));
        list(seed, "banners").forEach(b -> page(b.getString("web_url"), b.getString("information"), b.getString("information")));
        for (JSONObject g : groups) {
            for (JSONObject m : list(g, "msgList")) {
                m.put("groupId", g.get("id"));
                page(m.getString("url"), m.getString("title"), m.getString("title"));
            }
        }
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stand-in backend listening on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The members last posted for an IM conversation (multiConversation), or null. */
    public synchronized List<String> conversation(String convId) {
        return conversations.containsKey(convId) ? conversations.get(convId).toJavaList(String.class) : null;
    }

    public synchronized List<JSONObject> published() {
        return new ArrayList<>(published);
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Fail fail(String message) {
        return new Fail(200, message);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/web/")) {
                web(ex, method, path, body);
                return;
            }
            if (!path.startsWith("/api/")) throw new Fail(404, "无此路径");
            String p = path.substring(4);
            Integer me = tokens.get(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
            if (me == null && !OPEN.contains(p)) throw new Fail(401, "验证失效，请重新登录");
            json(ex, 200, 0, "成功", api(method, p, params(ex, body), me));
        } catch (Fail f) {
            json(ex, f.code, 1, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, 1, String.valueOf(e), null);
        }
    }

    private Object api(String method, String p, JSONObject in, Integer me) {
        List<Integer> n = new ArrayList<>();
        for (Matcher m = NUMBER.matcher(p); m.find(); ) n.add(Integer.valueOf(m.group(1)));
        JSONObject doc = me == null ? null : doctors.get(me);
        switch (method + " " + NUMBER.matcher(p).replaceAll("/#")) {
            case "POST /auth/login": {
                JSONObject d = byPhone(in.getString("phone"));
                if (d == null || !d.getString("password").equals(in.getString("password"))) throw fail("手机号或密码错误");
                return login(d);
            }
            case "POST /auth/requestSmsCode": {
                String phone = phone(in.getString("phone")), code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                // The six-digit code is printed to standard output and kept for smsCode() instead
                // of being sent to the phone by SMS.
                System.out.println("SMS code for " + phone + ": " + code);
                return null;
            }
            case "POST /auth/verifySmsCode": {
                checkCode(in.getString("phone"), in.getString("code"));
                JSONObject d = byPhone(in.getString("phone"));
                if (d == null) throw fail("该手机号尚未注册");
                return o("X-AUTH-TOKEN", login(d).get("X-AUTH-TOKEN"));
            }
            case "POST /auth/resetPassword":
                doc.put("password", password(in.getString("password")));
                return login(doc);
            case "POST /doctor/register": {
                String phone = phone(in.getString("phone")), password = password(in.getString("password"));
                checkCode(phone, in.getString("phonePin"));
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                int id = nextId++;
                JSONObject d = o("id", id, "phone", phone, "password", password, "certifyStatus", 0, "job", new JSONObject(),
                        "qrCode", WEB + "/img/qr/" + id + ".png", "inviteFromCode", in.getString("inviteFromCode"));
                doctors.put(id, d);
                JSONObject t = login(d);
                return o("accessToken", t.get("X-AUTH-TOKEN"), "accountId", t.get("accountId"));
            }
            case "GET /doctor/me":
                return info(doc);
            case "POST /doctor/me": {
                in.forEach((k, v) -> { if (PROFILE.contains(k) || CERTS.contains(k)) doc.put(k, v); });
                if (!Collections.disjoint(in.keySet(), CERTS)) doc.put("certifyStatus", 1);
                JSONObject job = in.getJSONObject("job");
                if (job != null) job.forEach((k, v) -> { if (JOB.contains(k)) doc.getJSONObject("job").put(k, v); });
                return info(doc);
            }
            case "GET /doctor/device":
                return o("lcd_device_id", doc.get("lcd_device_id"));
            case "POST /doctor/updateLCDDeviceId":
                doc.put("lcd_device_id", in.getString("id"));
                return null;
            case "GET /doctor/yunxin/yunxinacc":
                return o("token", imToken(me));
            case "GET /doctor/toyunxin/#":
                imToken(doctor(n.get(0)).getInteger("id"));
                return null;
            case "GET /hospital":
                return seed.get("provinces");
            case "GET /hospital/department":
                return seed.get("departments");
            case "GET /hospital/title":
                return seed.get("titles");

            case "GET /doctor/patients":
                return map(filter(relations, r -> r.getIntValue("doctorId") == me), r -> {
                    JSONObject pt = patients.get(r.getInteger("patientId"));
                    return o("id", pt.get("id"), "name", pt.get("name"), "photo", pt.get("photo"),
                            "groupId", r.get("groupId"), "aliasName", r.get("aliasName"));
                });
            case "GET /doctor/#": {
                if (doctors.containsKey(n.get(0))) return info(doctors.get(n.get(0)));
                JSONObject pt = patients.get(n.get(0));
                if (pt == null) throw fail("用户不存在");
                JSONObject r = (JSONObject) pt.clone(), rel = relation(me, n.get(0));
                if (rel != null) {
                    r.put("groupId", rel.get("groupId"));
                    r.put("doctorPatientRelationId", rel.get("id"));
                    r.put("aliasName", rel.get("aliasName"));
                }
                return r;
            }
            case "POST /doctor/updateAliasName": {
                JSONObject rel = relation(me, in.getIntValue("id"));
                if (rel == null) throw fail("不是您的患者");
                rel.put("aliasName", in.getString("aliasName"));
                return null;
            }
            case "POST /doctor/patient/group": {
                int groupId = in.getIntValue("groupId");
                JSONObject rel = first(relations, r -> r.getIntValue("id") == in.getIntValue("doctorPatientRelationId") && r.getIntValue("doctorId") == me);
                if (rel == null) throw fail("不是您的患者");
                if (groupId < 0 || groupId > 5) throw fail("分组不存在");
                rel.put("groupId", groupId);
                return null;
            }
            case "POST /doctor/patient/relation": {
                JSONObject pt = first(new ArrayList<>(patients.values()), x -> x.getString("phone").equals(in.getString("phone")));
                if (pt == null) return o("message", "该手机号还没有注册患者账号");
                if (relation(me, pt.getIntValue("id")) == null) {
                    relations.add(o("id", next(relations, "id"), "doctorId", me, "patientId", pt.get("id"), "groupId", 1));
                }
                return o("id", pt.get("id"));
            }
            case "POST /doctor/publishMsg":
                published.add(o("doctorId", me, "msg", in.getString("msg"), "to", in.getString("to"), "createdTs", System.currentTimeMillis()));
                return null;

            case "GET /doctor/friends":
                return map(new ArrayList<>(friendsOf(me).keySet()), id -> brief(doctors.get(id)));
            case "GET /doctor/search": {
                String text = Objects.toString(in.getString("searchText"), "");
                return map(filter(named(me), d -> d.getString("name").contains(text)), d -> {
                    JSONObject r = brief(d);
                    r.put("accid", r.remove("id"));
                    return r;
                });
            }
            case "GET /doctor/friend": {
                JSONObject r = brief(doctor(in.getIntValue("id")));
                r.put("note", friendsOf(me).get(in.getIntValue("id")));
                return r;
            }
            case "POST /doctor/friend": {
                int id = in.getIntValue("id");
                friendsOf(me).remove(id);
                friendsOf(id).remove(me);
                applies.removeIf(a -> pair(a, me, id) || pair(a, id, me));
                return null;
            }
            case "POST /doctor/applyForFriend": {
                int to = doctor(in.getIntValue("id")).getIntValue("id");
                if (to == me) throw fail("不能添加自己");
                if (friendsOf(me).containsKey(to)) throw fail("对方已是您的好友");
                JSONObject a = first(applies, x -> pair(x, me, to));
                if (a == null) applies.add(a = o("applyId", next(applies, "applyId"), "fromId", me, "toId", to));
                a.put("status", 0);
                a.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return null;
            }
            case "GET /doctor/applyCount":
                return filter(applies, a -> a.getIntValue("toId") == me && a.getIntValue("status") == 0).size();
            case "GET /doctor/friend2MeRequestList": {
                List<JSONObject> mine = filter(applies, a -> a.getIntValue("toId") == me);
                Collections.reverse(mine);
                return map(mine, a -> {
                    JSONObject from = doctors.get(a.getInteger("fromId")), job = from.getJSONObject("job");
                    return o("applyId", a.get("applyId"), "fromId", a.get("fromId"), "addTime", a.get("addTime"), "status", a.get("status"),
                            "photo", from.get("photo"), "fromName", from.get("name"), "fromHospital", job.get("hospital"), "fromTitle", job.get("title"));
                });
            }
            case "POST /doctor/handleFriendRequest": {
                JSONObject a = first(applies, x -> x.getIntValue("applyId") == in.getIntValue("id") && x.getIntValue("toId") == me);
                if (a == null) throw fail("好友申请不存在");
                boolean accept = in.getIntValue("status") == 1;
                a.put("status", accept ? 1 : 2);
                if (accept) befriend(me, a.getIntValue("fromId"));
                return null;
            }
            case "POST /doctor/updateFrindNote": {
                Map<Integer, String> mine = friendsOf(me);
                if (!mine.containsKey(in.getIntValue("id"))) throw fail("对方不是您的好友");
                mine.put(in.getIntValue("id"), in.getString("newNote"));
                return null;
            }

            case "GET /service":
                return map(filter(services, s -> s.getIntValue("doctorId") == me), this::service);
            case "POST /service": {
                JSONArray items = new JSONArray();
                for (Object i : Objects.requireNonNullElse(in.getJSONArray("items"), new JSONArray())) {
                    items.add(item(((JSONObject) i).getIntValue("id")).get("id"));
                }
                JSONObject s;
                if (in.getIntValue("id") == 0) services.add(s = o("id", next(services, "id"), "doctorId", me));
                else s = myService(me, in.getIntValue("id"));
                s.put("name", in.getString("name"));
                s.put("price", in.getDoubleValue("price"));
                s.put("desc", in.getString("desc"));
                s.put("items", items);
                return service(s);
            }
            case "POST /service/delService":
                services.remove(myService(me, in.getIntValue("id")));
                return null;
            case "GET /service/items":
                return seed.get("serviceItems");

            case "GET /doctor/newdeals/#":
                return List.of(o("deals", byMonth(map(filter(orders, x -> mine(x, me)), this::deal))));
            case "GET /doctor/servicedeals/#": {
                int sid = myService(me, in.getIntValue("id")).getIntValue("id");
                return List.of(o("deals", byMonth(map(filter(orders, x -> mine(x, me) && x.getIntValue("serviceId") == sid), this::deal))));
            }
            case "GET /doctor/deal/#":
                return deal(order(me, n.get(0)));
            case "POST /doctor/deal/#/#": {
                JSONObject d = order(me, n.get(0));
                int to = n.get(1);
                if (d.getIntValue("doctorId") != me) throw fail("您不是该订单的接诊医生");
                if (to != 1 && to != 2) throw fail("不支持的操作");
                if (d.getIntValue("statusInt") == to) return null;
                if (d.getIntValue("statusInt") != 0) throw fail("订单状态已变更");
                if (to == 2) {
                    if (Objects.toString(in.getString("rejectReason"), "").isEmpty()) throw fail("请填写拒绝理由");
                    d.put("rejectReason", in.getString("rejectReason"));
                }
                d.put("statusInt", to);
                return null;
            }
            case "GET /doctor/income/#": {
                List<JSONObject> rows = map(filter(incomes, x -> x.getIntValue("doctorId") == me), x -> {
                    JSONObject r = (JSONObject) x.clone();
                    r.put("patientName", patients.get(x.getInteger("patientId")).get("name"));
                    r.put("price", String.valueOf(x.get("price")));
                    return r;
                });
                double total = rows.stream().mapToDouble(r -> Double.parseDouble(r.getString("price"))).sum();
                return List.of(o("total", total, "deals", byMonth(rows)));
            }

            case "GET /systemMessage":
                return groups.stream().flatMap(g -> list(g, "msgList").stream()).collect(Collectors.toList());
            case "GET /systemMessage/groups":
                return map(groups, g -> {
                    JSONObject r = (JSONObject) g.clone();
                    r.put("count", g.getJSONArray("msgList").size());
                    return r;
                });
            case "GET /systemMessage/messages": {
                JSONObject g = first(groups, x -> x.getIntValue("id") == in.getIntValue("id"));
                if (g == null) throw fail("消息分组不存在");
                return g.get("msgList");
            }

            case "POST /doctor/users":
                return map(in.getJSONArray("ids").toJavaList(Integer.class), id -> {
                    JSONObject u = doctors.containsKey(id) ? doctors.get(id) : patients.get(id);
                    if (u == null) throw fail("用户不存在");
                    return o("id", id, "name", u.get("name"), "photo", u.get("photo"), "isDoctor", doctors.containsKey(id));
                });
            case "POST /doctor/multiConversation":
                conversations.put(in.getString("convId"), in.getJSONArray("members"));
                return null;
            case "POST /doctor/findAdvanced": {
                String keyword = Objects.toString(in.getString("keyword"), "");
                return map(filter(named(me), d -> d.getString("name").contains(keyword)), StubServer::brief);
            }
            case "POST /feedback":
                if (Objects.toString(in.getString("content"), "").isBlank()) throw fail("请输入反馈内容");
                feedback.add(o("doctorId", me, "content", in.getString("content"), "createdTs", System.currentTimeMillis()));
                return null;
            case "GET /web/restgeneral/firstPageBanner":
                return seed.get("banners");
            default:
                throw new Fail(404, "无此接口");
        }
    }

    private void web(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (path.startsWith("/web/img/")) {
            if (method.equals("GET")) {
                // An image path not uploaded during this run is answered with the same fixed
                // placeholder PNG, whatever the path.
                send(ex, 200, "image/png", uploads.getOrDefault(path, PLACEHOLDER));
            } else {
                uploads.put(path, body);
                json(ex, 200, 0, "成功", o("url", WEB + path.substring(4)));
            }
        } else if (path.equals("/web/general/appVersion")) {
            json(ex, 200, 0, "成功", seed.get("version"));
        } else if (path.startsWith("/web/doctor/cardvisit/")) {
            JSONObject d = doctor(Integer.parseInt(path.substring(22))), job = d.getJSONObject("job");
            html(ex, Objects.toString(d.get("name"), ""), List.of(job.getOrDefault("hospital", ""), job.getOrDefault("department", ""),
                    job.getOrDefault("title", ""), d.getOrDefault("description", "")).stream().map(String::valueOf).collect(Collectors.joining(" ")));
        } else {
            String[] page = pages.get(path);
            if (page == null) throw new Fail(404, "无此页面");
            html(ex, page[0], page[1]);
        }
    }

    private JSONObject login(JSONObject d) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, d.getInteger("id"));
        return o("accountId", String.valueOf(d.get("id")), "X-AUTH-TOKEN", token);
    }

    private JSONObject byPhone(String phone) {
        return first(new ArrayList<>(doctors.values()), d -> d.getString("phone").equals(phone));
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw fail("请输入正确的手机号");
        return phone;
    }

    private static String password(String password) {
        if (password == null || !password.matches("[A-Za-z0-9]{6,16}")) throw fail("密码须为6-16位字母或数字");
        return password;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw fail("验证码错误");
    }

    private String imToken(int id) {
        // The token is a random string made here, not obtained from the NetEase IM service; the
        // NIMClient stub takes it only because it accepts any non-empty token.
        return imTokens.computeIfAbsent(id, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    private JSONObject doctor(int id) {
        if (!doctors.containsKey(id)) throw fail("医生不存在");
        return doctors.get(id);
    }

    private static JSONObject info(JSONObject d) {
        JSONObject r = (JSONObject) d.clone();
        r.remove("password");
        return r;
    }

    private static JSONObject brief(JSONObject d) {
        return o("id", d.get("id"), "name", d.get("name"), "photo", d.get("photo"), "job", d.get("job"));
    }

    private List<JSONObject> named(int me) {
        return filter(new ArrayList<>(doctors.values()), d -> d.getIntValue("id") != me && d.getString("name") != null);
    }

    private JSONObject relation(int doctorId, int patientId) {
        return first(relations, r -> r.getIntValue("doctorId") == doctorId && r.getIntValue("patientId") == patientId);
    }

    private Map<Integer, String> friendsOf(int id) {
        return friends.computeIfAbsent(id, k -> new TreeMap<>());
    }

    private void befriend(int a, int b) {
        friendsOf(a).putIfAbsent(b, "");
        friendsOf(b).putIfAbsent(a, "");
    }

    private static boolean pair(JSONObject apply, int from, int to) {
        return apply.getIntValue("fromId") == from && apply.getIntValue("toId") == to;
    }

    private JSONObject item(int id) {
        JSONObject i = first(list(seed, "serviceItems"), x -> x.getIntValue("id") == id);
        if (i == null) throw fail("服务项不存在");
        return i;
    }

    private JSONObject service(JSONObject s) {
        JSONObject r = (JSONObject) s.clone();
        r.put("items", map(s.getJSONArray("items").toJavaList(Integer.class), this::item));
        return r;
    }

    private JSONObject myService(int me, int id) {
        JSONObject s = first(services, x -> x.getIntValue("id") == id && x.getIntValue("doctorId") == me);
        if (s == null) throw fail("服务不存在");
        return s;
    }

    private static boolean mine(JSONObject order, int me) {
        return order.getIntValue("doctorId") == me || order.getIntValue("personalDoctorId") == me;
    }

    private JSONObject order(int me, int id) {
        JSONObject d = first(orders, x -> x.getIntValue("id") == id && mine(x, me));
        if (d == null) throw fail("订单不存在");
        return d;
    }

    private JSONObject deal(JSONObject d) {
        JSONObject r = (JSONObject) d.clone(), pt = patients.get(d.getInteger("patientId"));
        r.put("patient", o("id", pt.get("id"), "name", pt.get("name"), "photo", pt.get("photo")));
        r.put("patientName", pt.get("name"));
        r.put("patientPhone", pt.get("phone"));
        r.put("status", ORDER_STATUS[d.getIntValue("statusInt")]);
        r.put("doctorDetail", brief(doctors.get(d.getInteger("doctorId"))));
        if (d.containsKey("personalDoctorId")) r.put("personalDoctor", brief(doctors.get(d.getInteger("personalDoctorId"))));
        return r;
    }

    private static List<JSONObject> byMonth(List<JSONObject> rows) {
        Map<String, List<JSONObject>> months = new TreeMap<>(Comparator.reverseOrder());
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createdTs")).reversed());
        rows.forEach(r -> months.computeIfAbsent(new SimpleDateFormat("yyyy年MM月").format(new Date(r.getLongValue("createdTs"))),
                k -> new ArrayList<>()).add(r));
        return map(new ArrayList<>(months.entrySet()), e -> o("month", e.getKey(), "deals", e.getValue()));
    }

    private void page(String url, String title, String text) {
        pages.put(URI.create(url).getPath(), new String[]{title, text});
    }

    private static JSONObject params(HttpExchange ex, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8), type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        JSONObject in = type.contains("json") && !text.isBlank() ? JSON.parseObject(text) : new JSONObject();
        for (String query : new String[]{ex.getRequestURI().getRawQuery(), type.contains("form") ? text : null}) {
            if (query == null) continue;
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) in.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return in;
    }

    private static void json(HttpExchange ex, int code, int status, String message, Object data) throws IOException {
        String text = JSON.toJSONString(o("status", status, "message", message, "data", data), SerializerFeature.DisableCircularReferenceDetect);
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        return parent.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private static <T> List<T> filter(List<T> from, Predicate<T> keep) {
        return from.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> T first(List<T> from, Predicate<T> keep) {
        return from.stream().filter(keep).findFirst().orElse(null);
    }

    private static <T, R> List<R> map(List<T> from, java.util.function.Function<T, R> f) {
        return from.stream().map(f).collect(Collectors.toList());
    }

    private static int next(List<JSONObject> rows, String key) {
        return rows.stream().mapToInt(r -> r.getIntValue(key)).max().orElse(0) + 1;
    }
}
