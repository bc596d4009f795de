/* IR remotes on the stand-in back end: a small IR code library (types, brands, models, key
 * templates), the new hub's remotes ("irc/hac": modes with keys, countdown, timer, sleep curve) and
 * the old remotes ("irc/remote": brand and learned remotes, countdowns, timers; also listed for the
 * mode editor), kept per user from what the app sends. A key sent to a remote changes its operate
 * code the way the hub reports it back ("a,b,c,power,mode,temperature,speed,direction");
 * the last key sent is kept as "lastKey". */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IrRoutes {
    private static final Gson GSON = new Gson();
    private static final String FRESH_CODE = "00,00,00,00,00,26,00,00";
    private static final String[] TYPE_NAMES = {"1", "空调", "2", "电视", "3", "机顶盒", "5", "风扇", "7", "IPTV", "10", "热水器", "11", "灯泡"};
    private static final String[] BRAND_NAMES = {"格力", "美的", "海信"};
    private static final List<String> AIR_KEYS = Arrays.asList("关", "开", "自动", "制冷", "除湿", "送风", "制热",
            "温度-", "温度+", "自动风", "小风", "中风", "大风", "上下扫风", "左右扫风");
    private static final List<String> TV_KEYS = Arrays.asList("关", "开", "静音", "音量+", "音量-", "频道+", "频道-",
            "菜单", "返回", "主页", "信号源", "上", "下", "左", "右", "OK");
    private static final List<String> OTHER_KEYS = Arrays.asList("关", "开", "风速", "摇头", "模式", "温度+", "温度-");

    private IrRoutes() {
    }

    static void add(BackendStandIn s) {
        Map<String, List<Map<String, Object>>> modes = new LinkedHashMap<>();   // new hub remotes by user
        Map<Integer, Map<String, Object>> pending = new LinkedHashMap<>();      // connected, not yet saved
        Map<Integer, Map<String, Object>> sleeps = new LinkedHashMap<>();       // sleep curve by remote
        Map<String, List<Map<String, Object>>> brandRcs = new LinkedHashMap<>(); // old remotes by user
        Map<String, List<Map<String, Object>>> definedRcs = new LinkedHashMap<>();
        int[] ids = {100};

        // the code library
        s.routes.put("/irc/remote/getDeviceTypeList", p -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 0; i < TYPE_NAMES.length; i += 2)
                types.add(map("id", Integer.valueOf(TYPE_NAMES[i]), "deviceName", TYPE_NAMES[i + 1], "openUp", 1));
            return reply(200, "", types);
        });
        s.routes.put("/irc/remote/getBrandTypeList", p -> reply(200, "", brands(num(p.get("deviceId")))));
        s.routes.put("/irc/remote/getSubBrandTypeList", p -> reply(200, "", models(num(p.get("deviceId")), num(p.get("brandId")))));
        s.routes.put("/irc/remote/keyMatch", p -> {
            List<Map<String, Object>> found = matching(num(p.get("deviceId")), p.get("code"));
            return found.isEmpty() ? reply(404, "未匹配到遥控器", null) : reply(200, "", found);
        });
        s.routes.put("/irc/remote/getTemplate", p -> reply(200, "", keys(num(p.get("deviceId")))));

        // the new hub: connect a brand, save, list, send keys, delete
        s.routes.put("/irc/hac/brandConnect", p -> connect(s, pending, ++ids[0], p, num(p.get("brandId")), num(p.get("brandId")) * 10 + 1));
        // a code the hub learned, connected as the library model it matches
        s.routes.put("/irc/hac/learnCode", p -> {
            List<Map<String, Object>> found = matching(num(p.get("deviceId")), p.get("code"));
            if (found.isEmpty()) return reply(404, "未匹配到遥控器", null);
            return connect(s, pending, ++ids[0], p, (Integer) found.get(0).get("brandId"), (Integer) found.get(0).get("kfid"));
        });
        s.routes.put("/irc/hac/createAndUpdateMode", p -> {
            Map<String, Object> bean = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            int id = num(String.valueOf(bean.get("infraredBinId")));
            Map<String, Object> mode = mode(modes, id);
            if (mode == null) {
                Map<String, Object> rc = pending.remove(id);
                if (rc == null) return reply(404, "遥控器不存在", null);
                List<Map<String, Object>> keys = new ArrayList<>();
                List<String> names = keys(num(String.valueOf(rc.get("deviceId"))));
                for (int i = 0; i < names.size(); i++) keys.add(map("keyIndex", i, "keyName", names.get(i)));
                mode = map("entity", rc, "list", keys, "delays", null, "timings", null);
                list(modes, String.valueOf(rc.get("userId"))).add(mode);
            }
            entity(mode).put("nick", bean.get("nick"));
            entity(mode).put("rcRoom", bean.get("rcRoom"));
            return reply(200, "保存成功", null);
        });
        s.routes.put("/irc/hac/findModeByUserId", p -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> m : list(modes, p.get("userId")))
                if (empty(p.get("rooms")) || Arrays.asList(p.get("rooms").split(",")).contains(entity(m).get("rcRoom"))) shown.add(m);
            return reply(200, "", map("rooms", rooms(s, p.get("userId")), "modes", shown));
        });
        s.routes.put("/irc/hac/findById", p -> {
            Map<String, Object> m = mode(modes, num(p.get("id")));
            if (m == null) return reply(404, "遥控器不存在", null);
            Map<String, Object> t = (Map<String, Object>) m.get("timings");
            return reply(200, "", map("entity", m.get("entity"), "list", m.get("list"), "delays", m.get("delays"),
                    "timings", t == null ? null : map("hint", hint(t), "entity", t)));
        });
        s.routes.put("/irc/hac/rcControl", p -> {
            Map<String, Object> m = mode(modes, num(p.get("rcId")));
            if (m == null) return reply(404, "遥控器不存在", null);
            Map<String, Object> e = entity(m);
            e.put("rcOperateCode", operate((String) e.get("rcOperateCode"), p.get("keyName"), null));
            e.put("lastKey", p.get("keyName"));
            return reply(200, "", e.get("rcOperateCode"));
        });
        s.routes.put("/irc/hac/deleteRc", p -> {
            list(modes, p.get("userId")).removeIf(m -> num(String.valueOf(entity(m).get("infraredBinId"))) == num(p.get("id")));
            return reply(200, "删除成功", null);
        });
        s.routes.put("/inter/createRoom", p -> {
            Map<String, Object> bean = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            List<Map<String, Object>> rs = list(s.rooms, String.valueOf(bean.get("userId")));
            rs.add(map("id", rs.size() + 1, "roomName", bean.get("room"), "userId", bean.get("userId"),
                    "roomSort", rs.size(), "roomState", 0, "isOrigin", 0));
            return reply(200, "添加成功", null);
        });

        // the new hub: countdown, timer and sleep curve of a remote
        s.routes.put("/irc/time/createAndUpdateRcDelay", p -> {
            Map<String, Object> m = mode(modes, num(p.get("remoteControlId")));
            if (m == null) return reply(404, "遥控器不存在", null);
            Map<String, Object> delay = map("id", num(p.get("id")) == 0 ? ++ids[0] : num(p.get("id")),
                    "executeTime", p.get("executeTime"), "createTime", String.valueOf(System.currentTimeMillis()),
                    "switchStatus", num(p.get("switchStatus")));
            m.put("delays", delay);
            return reply(200, "", delay);
        });
        s.routes.put("/irc/time/createAndUpdateRcTiming", p -> {
            Map<String, Object> bean = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            Map<String, Object> m = mode(modes, num(String.valueOf(bean.get("remoteControlId"))));
            if (m == null) return reply(404, "遥控器不存在", null);
            int id = num(String.valueOf(bean.get("id")));
            m.put("timings", map("id", id == 0 ? ++ids[0] : id, "startTime", bean.get("startTime"), "endTime", bean.get("endTime"),
                    "openIf", num(String.valueOf(bean.get("openIf"))), "closeIf", num(String.valueOf(bean.get("closeIf"))),
                    "week", bean.get("week")));
            return reply(200, "保存成功", null);
        });
        s.routes.put("/irc/time/deleteTimeById", p -> {
            String field = "delay".equals(p.get("type")) ? "delays" : "timings";
            for (List<Map<String, Object>> ms : modes.values())
                for (Map<String, Object> m : ms)
                    if (m.get(field) != null && num(String.valueOf(((Map<?, ?>) m.get(field)).get("id"))) == num(p.get("id")))
                        m.put(field, null);
            return reply(200, "删除成功", null);
        });
        s.routes.put("/irc/time/getAirSleepModeDataToRemoteControlId", p -> reply(200, "", sleeps.get(num(p.get("remoteControlId")))));
        s.routes.put("/irc/time/createAndUpdateAirSleepModeOperate", p -> {
            sleeps.put(num(p.get("remoteControlId")), typed(p));
            return reply(200, "保存成功", null);
        });

        // the old remotes
        s.routes.put("/irc/remote/createBrandRemoteControl", p -> {
            Map<String, Object> rc = typed(p);
            rc.put("id", ++ids[0]);
            rc.put("type", "brand");
            if (p.get("rcOperateCode") == null) rc.put("rcOperateCode", FRESH_CODE);
            list(brandRcs, p.get("userId")).add(rc);
            return reply(200, "添加成功", null);
        });
        s.routes.put("/irc/remote/createCustomRemoteControl", p -> {
            Map<String, Object> rc = typed(p);
            rc.put("id", ++ids[0]);
            rc.put("type", "defined");
            list(definedRcs, p.get("userId")).add(rc);
            return reply(200, "添加成功", null);
        });
        s.routes.put("/irc/remote/getRemoteControlList", p -> reply(200, "", map("rooms", rooms(s, p.get("userId")),
                "brandList", list(brandRcs, p.get("userId")), "definedList", list(definedRcs, p.get("userId")))));
        // the mode editor's remote picker: the same remotes as id, name, room and type
        s.routes.put("/api/mode/getRcList", p -> {
            List<Map<String, Object>> rcs = new ArrayList<>();
            for (Map<String, List<Map<String, Object>>> store : Arrays.asList(brandRcs, definedRcs))
                for (Map<String, Object> rc : list(store, p.get("userId")))
                    rcs.add(map("id", rc.get("id"), "rcName", rc.get("rcName"), "room", rc.get("rcRoom"),
                            "typeId", num(String.valueOf(rc.containsKey("rcType") ? rc.get("rcType") : rc.get("deviceType")))));
            return reply(200, "", rcs);
        });
        s.routes.put("/irc/remote/deleteRemoteControl", p -> {
            for (Map<String, List<Map<String, Object>>> store : Arrays.asList(brandRcs, definedRcs))
                for (List<Map<String, Object>> rcs : store.values()) rcs.removeIf(rc -> rc.get("id").equals(num(p.get("id"))));
            return reply(200, "删除成功", null);
        });
        s.routes.put("/irc/remote/updateNameAndRoom", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("id")));
            if (rc == null) return reply(404, "遥控器不存在", null);
            rc.put("rcName", p.get("rcName"));
            rc.put("rcRoom", p.get("rcRoom"));
            return reply(200, "修改成功", null);
        });
        s.routes.put("/irc/remote/operationRemoteControl", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("id")));
            int keyIndex = num(p.get("keyIndex"));
            String key;
            if ("defined".equals(p.get("type"))) {
                if (rc == null) return reply(404, "遥控器不存在", null);
                List<Map<String, Object>> btns = GSON.fromJson((String) rc.get("btnGroup"), new TypeToken<List<Map<String, Object>>>() {}.getType());
                if (keyIndex < 0 || keyIndex >= btns.size()) return reply(400, "按键不存在", null);
                key = (String) btns.get(keyIndex).get("buttonName");
            } else {
                List<String> names = keys(num(p.get("deviceId")));
                if (keyIndex < 0 || keyIndex >= names.size()) return reply(400, "按键不存在", null);
                key = names.get(keyIndex);
            }
            String field = rc != null && "defined".equals(rc.get("type")) ? "operateCode" : "rcOperateCode";
            String code = operate(rc == null ? FRESH_CODE : (String) rc.get(field), key, p.get("arg"));
            if (rc != null) {
                rc.put(field, code);
                rc.put("lastKey", key);
            }
            return reply(200, "", code);
        });

        // the old remotes: countdown and timers
        s.routes.put("/irc/remote/getRemoteControlTimeInfo", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("rcId")));
            if (rc == null) return reply(404, "遥控器不存在", null);
            List<Map<String, Object>> timings = timings(rc);
            StringBuilder hint = new StringBuilder();
            for (Map<String, Object> t : timings) if (num(String.valueOf(t.get("state"))) == 1) hint.append(hint.length() > 0 ? "；" : "").append(hint(t));
            return reply(200, "", map("isCountdown", rc.get("countdown") != null, "countdownEntity", rc.get("countdown"),
                    "isTiming", !timings.isEmpty(), "timeHint", hint.length() == 0 ? "no timing" : hint.toString(), "timingList", timings));
        });
        s.routes.put("/irc/remote/operationManualRemoteControlDelay", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("rcId")));
            if (rc == null) return reply(404, "遥控器不存在", null);
            Map<String, Object> delay = map("id", rc.get("id"), "rcId", rc.get("id"), "userId", p.get("userId"), "delayType", p.get("delayType"),
                    "executeTime", p.get("executeTime"), "createTime", String.valueOf(System.currentTimeMillis()),
                    "switchStatus", num(p.get("switchStatus")));
            rc.put("countdown", delay);
            return reply(200, "", delay);
        });
        s.routes.put("/irc/remote/deleteManualRemoteControlDelay", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("id")));
            if (rc != null) rc.remove("countdown");
            return reply(200, "删除成功", null);
        });
        s.routes.put("/irc/remote/operationManualRemoteControlTiming", p -> {
            Map<String, Object> rc = oldRc(brandRcs, definedRcs, num(p.get("rcId")));
            if (rc == null) return reply(404, "遥控器不存在", null);
            List<Map<String, Object>> timings = timings(rc);
            Map<String, Object> t = typed(p);
            if (p.get("id") == null) t.put("id", ++ids[0]);
            timings.removeIf(old -> old.get("id").equals(t.get("id")));
            timings.add(t);
            return reply(200, "保存成功", null);
        });
        s.routes.put("/irc/remote/deleteManualRemoteControlTiming", p -> {
            for (Map<String, List<Map<String, Object>>> store : Arrays.asList(brandRcs, definedRcs))
                for (List<Map<String, Object>> rcs : store.values())
                    for (Map<String, Object> rc : rcs) timings(rc).removeIf(t -> t.get("id").equals(num(p.get("id"))));
            return reply(200, "删除成功", null);
        });

        // the IR hubs of the user: the Wi-Fi devices on the account
        s.routes.put("/dc/getIrEquipment", p -> {
            List<Map<String, Object>> hubs = new ArrayList<>();
            for (Map<String, Object> d : list(s.devices, p.get("userId")))
                if (!"BLE".equalsIgnoreCase(String.valueOf(d.get("equipmentType")))) hubs.add(d);
            return reply(200, "", hubs);
        });
    }

    /** A remote of the given type, brand and model connected to the user's hub ("deviceId" the type), kept until it is saved. */
    private static Map<String, Object> connect(BackendStandIn s, Map<Integer, Map<String, Object>> pending, int id, Map<String, String> p, int brandId, int kfid) {
        int type = num(p.get("deviceId"));
        Map<String, Object> hub = device(s, p.get("userId"), p.get("equipmentId"));
        if (hub == null) return reply(404, "设备不存在", null);
        Map<String, Object> rc = map("userId", p.get("userId"), "productId", hub.get("productId"),
                "equipmentId", p.get("equipmentId"), "brandId", String.valueOf(brandId), "modeId", "m" + id,
                "modeHead", "h" + brandId, "deviceId", String.valueOf(type), "kfid", String.valueOf(kfid),
                "nick", brandName(brandId) + typeName(type), "rcRoom", "", "infraredBinId", id, "rcOperateCode", FRESH_CODE);
        pending.put(id, rc);
        Map<String, Object> entity = new LinkedHashMap<>(rc);
        entity.put("brand_id", entity.remove("brandId"));
        entity.put("device_id", entity.remove("deviceId"));
        return reply(200, "", map("rooms", rooms(s, p.get("userId")), "entity", entity));
    }

    /** The library models of a type whose match code is the one given. */
    private static List<Map<String, Object>> matching(int type, String code) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : brands(type))
            for (Map<String, Object> m : models(type, (Integer) b.get("id")))
                if (m.get("matchCode").equals(code)) found.add(m);
        return found;
    }

    /** Applies one key to an operate code "a,b,c,power,mode,temperature,speed,direction". */
    static String operate(String code, String key, String arg) {
        String[] f = (code == null || code.split(",").length < 8 ? FRESH_CODE : code).split(",");
        int modeAt = Arrays.asList("自动", "制冷", "除湿", "送风", "制热").indexOf(key);
        int speedAt = Arrays.asList("自动风", "小风", "中风", "大风").indexOf(key);
        int dirAt = Arrays.asList("上下扫风", "左右扫风").indexOf(key);
        int temp = num(f[5]);
        if ("开".equals(key) || "关".equals(key)) f[3] = "开".equals(key) ? "01" : "00";
        else if (modeAt >= 0) f[4] = two(modeAt);
        else if (speedAt >= 0) f[6] = two(speedAt);
        else if (dirAt >= 0) f[7] = two(dirAt);
        else if ("温度+".equals(key) || "温度-".equals(key))
            f[5] = two(arg != null ? num(arg) : Math.max(16, Math.min(30, temp + ("温度+".equals(key) ? 1 : -1))));
        return String.join(",", f);
    }

    private static List<Map<String, Object>> brands(int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < BRAND_NAMES.length; i++)
            out.add(map("id", type * 100 + i + 1, "deviceId", type, "brandName", BRAND_NAMES[i], "useCount", 10 - i));
        return out;
    }

    private static List<Map<String, Object>> models(int type, int brandId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int j = 1; j <= 2; j++) {
            int kfid = brandId * 10 + j;
            out.add(map("brandId", brandId, "deviceId", type, "id", kfid, "kfid", kfid, "head", "h" + brandId,
                    "matchCode", "m" + kfid, "codeLength", 8, "subBrandName", brandName(brandId) + " " + j, "useCount", j));
        }
        return out;
    }

    private static List<String> keys(int type) {
        return type == 1 ? AIR_KEYS : type == 2 || type == 3 || type == 7 ? TV_KEYS : OTHER_KEYS;
    }

    private static String brandName(int brandId) {
        return BRAND_NAMES[Math.floorMod(brandId % 100 - 1, BRAND_NAMES.length)];
    }

    private static String typeName(int type) {
        for (int i = 0; i < TYPE_NAMES.length; i += 2) if (TYPE_NAMES[i].equals(String.valueOf(type))) return TYPE_NAMES[i + 1];
        return "遥控";
    }

    private static String rooms(BackendStandIn s, String userId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> r : list(s.rooms, userId)) names.add(String.valueOf(r.get("roomName")));
        return String.join(",", names);
    }

    private static Map<String, Object> device(BackendStandIn s, String userId, String equipmentId) {
        for (Map<String, Object> d : list(s.devices, userId)) if (String.valueOf(d.get("equipmentId")).equals(equipmentId)) return d;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> entity(Map<String, Object> mode) {
        return (Map<String, Object>) mode.get("entity");
    }

    private static Map<String, Object> mode(Map<String, List<Map<String, Object>>> modes, int infraredBinId) {
        for (List<Map<String, Object>> ms : modes.values())
            for (Map<String, Object> m : ms) if (num(String.valueOf(entity(m).get("infraredBinId"))) == infraredBinId) return m;
        return null;
    }

    private static Map<String, Object> oldRc(Map<String, List<Map<String, Object>>> brandRcs,
                                             Map<String, List<Map<String, Object>>> definedRcs, int id) {
        for (Map<String, List<Map<String, Object>>> store : Arrays.asList(brandRcs, definedRcs))
            for (List<Map<String, Object>> rcs : store.values())
                for (Map<String, Object> rc : rcs) if (rc.get("id").equals(id)) return rc;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> timings(Map<String, Object> rc) {
        return (List<Map<String, Object>>) rc.computeIfAbsent("timings", k -> new ArrayList<>());
    }

    /** "08:00开 22:30关" from a timer's open and close sides (1 on). */
    private static String hint(Map<String, Object> t) {
        String open = num(String.valueOf(t.get("openIf"))) == 1 ? t.get("startTime") + "开" : "";
        String close = num(String.valueOf(t.get("closeIf"))) == 1 ? t.get("endTime") + "关" : "";
        return (open + " " + close).trim();
    }

    /** A JSON body as sent: its whole numbers ("3.0" once flattened) as numbers again. */
    private static Map<String, Object> typed(Map<String, String> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet())
            out.put(e.getKey(), e.getValue().matches("-?\\d+\\.0") ? (Object) num(e.getValue()) : e.getValue());
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String two(int n) {
        return String.format("%02d", n);
    }

    /** An integer sent as text, "12" or "12.0" (numbers in JSON bodies); 0 when absent. */
    static int num(String s) {
        if (s == null || s.isEmpty() || s.equals("null")) return 0;
        return (int) Double.parseDouble(s);
    }
}
