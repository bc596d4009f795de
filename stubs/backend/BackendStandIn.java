/* Plain stand-in for the app's cloud back end, which commands devices and is not rebuilt: a local HTTP
 * server on 127.0.0.1 that answers by path only (host names are ignored), keeping accounts, devices
 * and rooms in memory and answering from what the app sent. Point the app at it with
 * App.backendOverride = HttpUrl.get(standIn.url()). Unserved paths answer 404. */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    private final Gson gson = new Gson();
    final Map<String, Map<String, Object>> accounts = new HashMap<>();
    final Map<String, List<Map<String, Object>>> devices = new HashMap<>();
    final Map<String, List<Map<String, Object>>> rooms = new HashMap<>();
    private final Map<String, Integer> wallChoice = new HashMap<>();
    private int lastUserId = 100000; // ids are never given twice, also after an account is removed
    final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    /** The file parts of the multipart request being answered, by part name (their file names are in p). */
    Map<String, List<byte[]>> files = new HashMap<>();
    /** Every file kept from an upload; keep(..) answers its attachId, served by get-file. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer server;

    public BackendStandIn() {
        routes.put("/api/user/login", p -> {
            Map<String, Object> user = accounts.get(p.get("accountId"));
            if (user == null || !String.valueOf(user.get("password")).equals(p.get("password")))
                return reply(401, "账号或密码错误", null);
            return reply(200, "登录成功", publicUser(user));
        });
        routes.put("/api/user/register", p -> {
            if (p.get("phone") == null || accounts.containsKey(p.get("phone"))) return reply(400, "该手机号已注册", null);
            return reply(200, "注册成功", publicUser(newAccount(p.get("phone"), p.get("password"))));
        });
        routes.put("/api/user/appLogin", p -> {
            String key = "third:" + p.get("thirdPartyId");
            Map<String, Object> user = accounts.containsKey(key) ? accounts.get(key) : newAccount(key, null);
            if (p.get("nickName") != null) user.put("nickName", p.get("nickName"));
            return reply(200, "登录成功", publicUser(user));
        });
        routes.put("/api/user/userInfo", p -> {
            Map<String, Object> user = byUserId(p.get("userId"));
            if (user == null) return reply(404, "用户不存在", null);
            String phone = p.get("phone"); // a newly bound phone becomes the account's login
            if (phone != null && !phone.equals(user.get("phone"))) {
                if (accounts.containsKey(phone)) return reply(400, "该手机号已注册", null);
                accounts.values().remove(user);
                accounts.put(phone, user);
            }
            for (String k : new String[]{"nickName", "sex", "birthday", "address", "headPortrait", "phone"})
                if (p.get(k) != null) user.put(k, p.get(k));
            return reply(200, "保存成功", publicUser(user));
        });
        routes.put("/user/loadInfo", p -> {
            Map<String, Object> user = byUserId(p.get("userId"));
            return user == null ? reply(404, "用户不存在", null) : reply(200, "", publicUser(user));
        });
        // Retrofit account calls: the envelope's message key is "Message"
        routes.put("/wanYe/WanyeApiUser_appPhoneLogin", p -> {
            String phone = p.get("phone") != null ? p.get("phone") : p.get("parameter");
            Map<String, Object> user = accounts.get(phone);
            boolean ok = user != null && (p.get("code") != null || String.valueOf(user.get("password")).equals(p.get("passWord")));
            return retrofit(ok ? 200 : 401, ok ? "登录成功" : "账号或密码错误", ok ? publicUser(user) : null);
        });
        routes.put("/wanYe/WanyeApiUser_phoneRegistered", p -> accounts.containsKey(p.get("phone"))
                ? retrofit(400, "该手机号已注册", null)
                : retrofit(200, "注册成功", publicUser(newAccount(p.get("phone"), p.get("passWord")))));
        routes.put("/wanYe/WanyeApiUser_lostPassword", p -> {
            Map<String, Object> user = accounts.get(p.get("phone"));
            if (user == null) return retrofit(404, "账号不存在", null);
            user.put("password", p.get("newPassword"));
            return retrofit(200, "修改成功", publicUser(user));
        });
        routes.put("/dc/loadDevices", p -> reply(200, "", list(devices, p.get("userId"))));
        routes.put("/rg/deviceStateRegainData", p -> reply(200, "", null));
        routes.put("/dc/deleteDevices", p -> {
            list(devices, p.get("userId")).removeIf(d -> String.valueOf(d.get("equipmentId")).equals(p.get("equipmentId")));
            return reply(200, "删除成功", null);
        });
        routes.put("/rg/getDeviceNetStatus", p -> {
            for (List<Map<String, Object>> ds : devices.values())
                for (Map<String, Object> d : ds)
                    if (String.valueOf(d.get("equipmentId")).equals(p.get("equipmentId")))
                        return reply(200, "", "2".equals(d.get("equipmentState")));
            return reply(404, "设备不存在", null);
        });
        // the notice the back office published last, seeded with addDevice("notice", {type, text, state})
        routes.put("/api/notice/getNotice", p -> {
            List<Map<String, Object>> notices = list(devices, "notice");
            return reply(200, "", notices.isEmpty() ? null : notices.get(notices.size() - 1));
        });
        routes.put("/img/getTopicBgs", p -> {
            // the wallpapers seeded under "walls"; the user's chosen one carries its id as mainId
            List<Map<String, Object>> walls = new ArrayList<>();
            Integer main = wallChoice.get(p.get("userId"));
            for (Map<String, Object> w : list(devices, "walls")) {
                walls.add(new LinkedHashMap<>(w));
                if (main != null && main.equals(w.get("id"))) walls.get(walls.size() - 1).put("mainId", main);
            }
            if (main != null && walls.stream().noneMatch(w -> main.equals(w.get("id")))) walls.add(map("id", main, "mainId", main));
            return reply(200, "", walls);
        });
        routes.put("/img/updateTopicBgMainId", p -> {
            wallChoice.put(p.get("userId"), Integer.valueOf(p.get("mainId")));
            return reply(200, "", null);
        });
        routes.put("/oss/endpoint/get-file", p -> uploads.containsKey(p.get("attachId")) ? uploads.get(p.get("attachId")) : reply(404, "文件不存在", null));
        routes.put("/api/room/list", p -> reply(200, "", list(rooms, p.get("userId"))));
        routes.put("/api/room/add", p -> {
            List<Map<String, Object>> rs = list(rooms, p.get("userId"));
            for (Map<String, Object> r : rs)
                if (r.get("roomName").equals(p.get("roomName"))) return reply(400, "房间已存在", null);
            rs.add(map("id", rs.size() + 1, "roomName", p.get("roomName"), "userId", p.get("userId"),
                    "roomSort", rs.size(), "roomState", 0, "isOrigin", 0));
            return reply(200, "添加成功", null);
        });
        routes.put("/api/room/device/list", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : list(rooms, p.get("userId"))) {
                Map<String, Object> room = new LinkedHashMap<>(r);
                List<Map<String, Object>> in = new ArrayList<>();
                for (Map<String, Object> d : list(devices, p.get("userId")))
                    if (r.get("roomName").equals(d.get("equipmentRoom"))) { // with the room list's own fields
                        Map<String, Object> shown = new LinkedHashMap<>(d);
                        shown.put("room", d.get("equipmentRoom"));
                        shown.put("state", "1".equals(d.get("isOn")) ? 1 : 0);
                        shown.put("gateOnline", "2".equals(d.get("equipmentState")) ? "1" : "0");
                        in.add(shown);
                    }
                room.put("list", in);
                out.add(room);
            }
            return reply(200, "", out);
        });
        routes.put("/api/room/switch", p -> {
            for (Map<String, Object> r : list(rooms, p.get("userId")))
                if (r.get("roomName").equals(p.get("roomName"))) r.put("roomState", Integer.valueOf(p.get("roomState")));
            return reply(200, "", null);
        });
        routes.put("/api/room/updateDeviceRoom", p -> {
            for (List<Map<String, Object>> ds : devices.values())
                for (Map<String, Object> d : ds)
                    if (String.valueOf(d.get("equipmentId")).equals(p.get("equipmentId"))) d.put("equipmentRoom", p.get("equipmentRoom"));
            return reply(200, "", null);
        });
        PlugRoutes.add(this);
        SceneRoutes.add(this);
        IrRoutes.add(this);
        FindRoutes.add(this);
        HotelRoutes.add(this);
        SwitchRoutes.add(this);
        AccountRoutes.add(this);
        GatewayRoutes.add(this);
        DeviceRoutes.add(this);
        ApRoutes.add(this);
        HelpRoutes.add(this);
        FirmwareRoutes.add(this);
        VersionRoutes.add(this);
    }

    /** Stand-in only: seeds a device on an account, as the back end holds it once paired. */
    public synchronized void addDevice(String userId, Map<String, Object> device) {
        list(devices, userId).add(new LinkedHashMap<>(device));
    }

    /** Keeps an uploaded file; answers its attachId. */
    String keep(byte[] file) {
        String attachId = String.valueOf(uploads.size() + 1);
        uploads.put(attachId, file);
        return attachId;
    }

    /** The address the stand-in serves a kept file at. */
    String fileUrl(String attachId) {
        return url() + "api/oss/endpoint/get-file?attachId=" + attachId;
    }

    public BackendStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object answer = null;
        int status = 404;
        for (Map.Entry<String, Function<Map<String, String>, Object>> r : routes.entrySet()) {
            if (!path.endsWith(r.getKey())) continue;
            Map<String, List<byte[]>> parts = new HashMap<>();
            Map<String, String> params = params(ex, parts);
            synchronized (this) {
                files = parts;
                answer = r.getValue().apply(params);
            }
            status = 200;
            break;
        }
        if (answer == null) answer = reply(404, "not served", null);
        // a route answering bytes (a file) sends them as they are
        byte[] out = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query parameters, then a form, multipart or JSON body, in one map; file parts go to files. */
    private Map<String, String> params(HttpExchange ex, Map<String, List<byte[]>> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            decodeMultipart(type.substring(type.indexOf("boundary=") + 9), raw, p, files);
        } else if (body.startsWith("{")) {
            Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> e : json.entrySet())
                if (e.getValue() != null) p.put(e.getKey(), e.getValue().toString());
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts into p; a file part's bytes into files under its name, and its file name into p. */
    private static void decodeMultipart(String boundary, byte[] body, Map<String, String> p, Map<String, List<byte[]>> files) {
        String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        for (String part : all.split(Pattern.quote("\r\n--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part).region(0, end);
            Matcher file = Pattern.compile(" filename=\"([^\"]*)\"").matcher(part).region(0, end);
            if (!name.find()) continue;
            byte[] value = part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            boolean isFile = file.find();
            if (isFile) files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value);
            p.put(name.group(1), isFile ? file.group(1) : new String(value, StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> newAccount(String phone, String password) {
        Map<String, Object> user = map("userId", String.valueOf(++lastUserId),
                "phone", phone, "nickName", phone, "password", password);
        accounts.put(phone, user);
        return user;
    }

    /** The device with this equipmentId, on whichever account holds it. */
    Map<String, Object> device(String equipmentId) {
        for (List<Map<String, Object>> ds : devices.values())
            for (Map<String, Object> d : ds)
                if (String.valueOf(d.get("equipmentId")).equals(equipmentId)) return d;
        return null;
    }

    Map<String, Object> byUserId(String userId) {
        for (Map<String, Object> u : accounts.values()) if (u.get("userId").equals(userId)) return u;
        return null;
    }

    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.remove("password");
        return out;
    }

    static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> byUser, String userId) {
        return byUser.computeIfAbsent(String.valueOf(userId), k -> new ArrayList<>());
    }

    static Map<String, Object> reply(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    static Map<String, Object> retrofit(int code, String message, Object data) {
        return map("code", code, "Message", message, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
