/* Routes of the Wi-Fi switch, light, curtain, air-partner and clock-light pages (device info, timers and countdowns are PlugRoutes'): device status,
 * the operation log, paster and linkage joins (of switch buttons and of new-hub IR remotes), the air partner's AC record and the clock light's mode.
 * Each answers from what the app sent before, or from the device as seeded with addDevice. */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SwitchRoutes {
    private SwitchRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void add(BackendStandIn s) {
        Gson gson = new Gson();
        Map<String, Set<String>> joins = new HashMap<>();
        Map<String, Map<String, Object>> lights = new HashMap<>();

        s.routes.put("/dc/updateDeviceStatus", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d != null) d.put("equipmentState", p.get("status"));
            return reply(200, "", null);
        });
        // The log the back end keeps of a device: its seeded "logs" of the last dayCount days, a page at a time.
        s.routes.put("/api/log/getDeviceLogList", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null) return reply(404, "设备不存在", null);
            if (p.get("createTime") != null) return reply(200, "", month(d, p.get("createTime")));
            String from = LocalDate.now().minusDays(Integer.parseInt(p.get("dayCount")) - 1).toString();
            List<Map<String, Object>> in = new ArrayList<>();
            for (Object o : (List<?>) d.getOrDefault("logs", List.of()))
                if (String.valueOf(((Map<?, ?>) o).get("createDate")).compareTo(from) >= 0) in.add((Map<String, Object>) o);
            int size = Integer.parseInt(p.get("pageSize")), page = Integer.parseInt(p.get("page"));
            List<Map<String, Object>> content = in.subList(Math.min(in.size(), (page - 1) * size), Math.min(in.size(), page * size));
            return reply(200, "", map("pages", map("page", page, "pageSize", size, "totalElement", in.size()),
                    "content", content));
        });
        // Paster buttons are the user's gateway sub-devices that carry "powerItems".
        s.routes.put("/gw/getGatewayDevicePasts", p -> reply(200, "", pasters(s, p.get("userId"))));
        // Asked without "index" (the curtain's paster page), it answers button 1, the one that page binds.
        s.routes.put("/dc/getDevicesJoinControlInfos", p -> reply(200, "",
                joinInfos(s, gson, p.get("userId"), joins.getOrDefault(p.get("equipmentId") + "#" + p.getOrDefault("index", "1"), Set.of()))));
        s.routes.put("/dc/updateDevicesJoinControlData", p -> reply(200, "",
                toggle(joins, p.get("equipmentId") + "#" + p.get("butIndex").replace(".0", ""), p.get("pasterIds"))));
        // The same joins for a new-hub IR remote, kept under "rc#" + its id.
        s.routes.put("/rcc/getRcJoinBindingData", p -> reply(200, "",
                joinInfos(s, gson, p.get("userId"), joins.getOrDefault("rc#" + IrRoutes.num(p.get("remoteControlId")), Set.of()))));
        s.routes.put("/rcc/rcJoinControlDataOperate", p -> reply(200, "",
                toggle(joins, "rc#" + IrRoutes.num(p.get("remoteControlId")), p.get("pasterId"))));
        s.routes.put("/rcc/unbindingRcJoinControlData", p -> {
            joins.remove("rc#" + IrRoutes.num(p.get("remoteControlId")));
            return reply(200, "", null);
        });
        // Paster keys bound to a switch's button: "uma" binds a key, "umd" unbinds it, "del" unbinds
        // every button's, and each answers the button's keys as JSON text in data.models.
        Map<String, List<Map<String, Object>>> bound = new HashMap<>();
        s.routes.put("/sc/sceneGatewayOperation", p -> {
            Map<String, Object> op = gson.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            String device = op.get("equipmentId") + "#", button = device + ((Number) op.get("btn")).intValue();
            List<Map<String, Object>> keys = bound.computeIfAbsent(button, k -> new ArrayList<>());
            Object type = op.get("type");
            if ("uma".equals(type) || "umd".equals(type)) keys.removeIf(k -> k.get("unicast").equals(op.get("unicast")));
            if ("uma".equals(type)) {
                Map<String, Object> key = new LinkedHashMap<>(op);
                key.keySet().retainAll(List.of("gateway", "parentUnicast", "unicast", "pid"));
                keys.add(key);
            }
            if ("del".equals(type)) bound.keySet().removeIf(k -> k.startsWith(device));
            return reply(200, "", map("models", gson.toJson(bound.getOrDefault(button, List.of()))));
        });
        // index -1 (the switch's one-tap unbind) parts the joins of every button
        s.routes.put("/dc/moveAllDevicesJoinControl", p -> {
            String device = p.get("equipmentId") + "#";
            joins.keySet().removeIf(k -> "-1".equals(p.get("index")) ? k.startsWith(device) : k.equals(device + p.get("index")));
            return reply(200, "", null);
        });
        // The air partner: the AC record made once the IR code is matched, its state as the code fields
        // "h,h,h,power,mode,temp,speed,direction" that controlAir's operateIndex 4..8 write, its timers and modes.
        Map<String, Map<String, Object>> airs = new HashMap<>();
        s.routes.put("/irc/device/getBrandList", p -> reply(200, "", List.of(
                map("id", 1, "brandName", "格力", "matchCode", "0A", "typeId", 1, "matchVoice", 0, "useCount", 0),
                map("id", 2, "brandName", "美的", "matchCode", "1B", "typeId", 1, "matchVoice", 0, "useCount", 0))));
        s.routes.put("/irc/device/createIrAirPartner", p -> {
            Map<String, Object> air = plain(p);
            air.put("id", airs.containsKey(p.get("equipmentId")) ? ((Map<?, ?>) airs.get(p.get("equipmentId")).get("entity")).get("id") : airs.size() + 1);
            air.put("operateCode", "A5,9A,02,00,01,26,01,00");
            airs.put(p.get("equipmentId"), new LinkedHashMap<>(map("entity", air, "isWorking", true, "timingList", new ArrayList<>(),
                    "isTiming", false, "isCountdown", false)));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/getAirConditionerInfo", p -> reply(200, "", airs.getOrDefault(p.get("equipmentId"), map())));
        s.routes.put("/irc/device/controlAir", p -> {
            Map<String, Object> air = air(airs, p.get("airPartnerId"));
            if (air == null) return reply(404, "空调不存在", null);
            Map<String, Object> e = (Map<String, Object>) air.get("entity");
            String[] code = String.valueOf(e.get("operateCode")).split(",");
            code[Integer.parseInt(p.get("operateIndex")) - 1] = p.get("operateCode");
            e.put("operateCode", String.join(",", code));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/updateShowScreenStatus", p -> {
            Map<String, Object> air = air(airs, p.get("id"));
            if (air != null) ((Map<String, Object>) air.get("entity")).put("showScreen", p.get("status"));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/updateWorker", p -> {
            Map<String, Object> air = airs.get(p.get("equipmentId"));
            if (air != null) air.put("isWorking", "1".equals(p.get("status")));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/getTimingList", p -> reply(200, "",
                airs.getOrDefault(p.get("equipmentId"), map("timingList", List.of())).get("timingList")));
        s.routes.put("/irc/device/operationTiming", p -> {
            Map<String, Object> air = airs.get(p.get("equipmentId"));
            if (air == null) return reply(404, "空调不存在", null);
            List<Map<String, Object>> ts = (List<Map<String, Object>>) air.get("timingList");
            Map<String, Object> t = plain(p);
            String id = String.valueOf(t.getOrDefault("id", "0")).equals("0") ? String.valueOf(ts.size() + 1) : String.valueOf(t.get("id"));
            t.put("id", Integer.valueOf(id));
            ts.removeIf(o -> String.valueOf(o.get("id")).equals(id));
            ts.add(t);
            air.put("isTiming", ts.stream().anyMatch(o -> "1".equals(o.get("state"))));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/deleteTiming", p -> {
            Map<String, Object> air = airs.get(p.get("equipmentId"));
            if (air != null) ((List<Map<String, Object>>) air.get("timingList")).removeIf(o -> String.valueOf(o.get("id")).equals(p.get("id")));
            return reply(200, "", null);
        });
        s.routes.put("/irc/device/operationAirPartnerMode", p -> {
            Map<String, Object> air = airs.get(p.get("equipmentId"));
            if (air == null) return reply(404, "空调不存在", null);
            Map<String, Object> sleep = plain(p);
            air.put("sleepEntity", sleep);
            air.put("isSleep", "1".equals(sleep.get("state")));
            return reply(200, "", null);
        });
        s.routes.put("/rg/regainDeviceState", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            return d == null ? reply(404, "设备不存在", null) : reply(200, "", "2".equals(d.get("equipmentState")));
        });
        // The clock light's voice group: the user's other devices bound to it with a voice type.
        List<Map<String, Object>> voiceBinds = new ArrayList<>();
        s.routes.put("/ai/voice/device/type/list", p -> reply(200, "", list(s.devices, "voicetypes")));  // GatewayRoutes' voice types
        s.routes.put("/ai/voice/device/usable/list", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : list(s.devices, p.get("userId"))) {
                Object id = d.get("equipmentId");
                if (id.equals(p.get("equipmentPId")) || d.containsKey("powerItems")
                        || voiceBinds.stream().anyMatch(b -> id.equals(b.get("equipmentId")))) continue;
                out.add(map("equipmentId", id, "productId", d.get("productId"), "equipmentName", d.get("equipmentNote"),
                        "room", d.get("equipmentRoom"), "btnIndex", 1));
            }
            return reply(200, "", out);
        });
        s.routes.put("/ai/voice/device/bind", p -> {
            if (p.get("equipmentPId") == null) { // DELETE ?id=
                voiceBinds.removeIf(b -> String.valueOf(b.get("id")).equals(p.get("id")));
                return reply(200, "", null);
            }
            Map<String, Object> bind = plain(p);
            voiceBinds.removeIf(b -> b.get("equipmentId").equals(bind.get("equipmentId")));
            bind.putIfAbsent("id", voiceBinds.size() + 1);
            voiceBinds.add(bind);
            return reply(200, "", null);
        });
        s.routes.put("/ai/voice/device/list", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : voiceBinds) if (b.get("equipmentPId").equals(p.get("equipmentPId"))) out.add(b);
            return reply(200, "", out);
        });
        // The clock light's light mode: a new device starts with the light off.
        s.routes.put("/ai/voice/light/mode", p -> reply(200, "", lights.computeIfAbsent(p.get("equipmentId"),
                k -> new LinkedHashMap<>(map("id", lights.size() + 1, "equipmentId", k, "productId", p.get("productId"), "lightStatus", 0)))));
        s.routes.put("/ai/voice/light/mode/save", p -> {
            lights.put(p.get("equipmentId"), plain(p));
            return reply(200, "", null);
        });
    }

    /** What the app sent, with JSON whole numbers back as written ("1", not "1.0"). */
    private static Map<String, Object> plain(Map<String, String> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        p.forEach((k, v) -> out.put(k, v.matches("-?\\d+\\.0") ? v.substring(0, v.length() - 2) : v));
        return out;
    }

    private static Map<String, Object> air(Map<String, Map<String, Object>> airs, String id) {
        for (Map<String, Object> a : airs.values())
            if (String.valueOf(((Map<?, ?>) a.get("entity")).get("id")).equals(id)) return a;
        return null;
    }

    /** The month log view: one entry per day of the month "yyyy-MM", with that day's seeded logs. */
    static List<Map<String, Object>> month(Map<String, Object> d, String month) {
        List<Map<String, Object>> days = new ArrayList<>();
        LocalDate first = LocalDate.parse(month + "-01");
        for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
            List<Object> logs = new ArrayList<>();
            for (Object o : (List<?>) d.getOrDefault("logs", List.of()))
                if (day.toString().equals(((Map<?, ?>) o).get("createDate"))) logs.add(o);
            days.add(map("date", day.toString(), "list", logs));
        }
        return days;
    }

    private static List<Map<String, Object>> pasters(BackendStandIn s, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : list(s.devices, userId)) if (d.containsKey("powerItems")) out.add(d);
        return out;
    }

    /** Every key of the user's pasters as a join ("gateway_unicast"), selected where joined. */
    private static List<Map<String, Object>> joinInfos(BackendStandIn s, Gson gson, String userId, Set<String> joined) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> paster : pasters(s, userId))
            for (Map<String, Object> e : elements(gson, paster)) {
                String id = paster.get("gateway") + "_" + e.get("unicast");
                out.add(map("pasterId", id, "pid", paster.get("pid"),
                        "name", paster.get("pasterName") + "-" + e.get("name"), "select", joined.contains(id)));
            }
        return out;
    }

    /** Joins the key to what is kept under the given key, or parts it when joined; answers what stays joined. */
    private static List<Map<String, Object>> toggle(Map<String, Set<String>> joins, String key, String pasterId) {
        Set<String> joined = joins.computeIfAbsent(key, k -> new LinkedHashSet<>());
        if (!joined.remove(pasterId)) joined.add(pasterId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : joined) out.add(map("pasterId", id, "select", true));
        return out;
    }

    private static List<Map<String, Object>> elements(Gson gson, Map<String, Object> paster) {
        return gson.fromJson(String.valueOf(paster.get("powerItems")), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }
}
