/* Wi-Fi gateway (GWD001) routes of the back-end stand-in. An account's gateways are its devices
 * whose productId starts with "GWD"; the mesh sub-devices of gateway G are kept in s.devices under
 * "gw:" + G (seed them with addDevice("gw:" + G, ...), as the back end holds them once added), their
 * button elements under "gwel:" + G, timers under "gwtime:" + G and the sensor records the back end
 * keeps from the gateway's reports under "gwrec:" + G, its paster notes (a paster's unicast, pid,
 * powerItems and nodes) under "gwpaper:" + G, its given-out addresses under "gwunicast:" + G and its
 * room groups ({address, name, nodes}) under "gwgroup:" + G, the voice types the back end offers under
 * "voicetypes" and the voice controller U's bindings under "gwvoice:" + G + "#" + U; scene members
 * are kept below. */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GatewayRoutes {
    private static final Gson GSON = new Gson();

    static void add(BackendStandIn s) {
        Map<String, String> sceneDevices = new HashMap<>();  // gateway + "#" + modelId -> deviceList JSON
        s.routes.put("/gw/getGatewayByUserId", p -> {
            List<Map<String, Object>> gateways = new ArrayList<>();
            int count = 0, online = 0;
            for (Map<String, Object> d : list(s.devices, p.get("userId"))) {
                if (!String.valueOf(d.get("productId")).toUpperCase().startsWith("GWD")) continue;
                gateways.add(d);
                boolean up = "2".equals(String.valueOf(d.get("equipmentState")));  // an offline gateway's devices are offline
                for (Map<String, Object> sub : subs(s, d.get("equipmentId"))) {
                    count++;
                    if (up && Integer.valueOf(1).equals(num(sub.get("isOnline")))) online++;
                }
            }
            return reply(200, "获取成功", map("gatewayCount", gateways.size(), "deviceCount", count,
                    "onlineCount", online, "list", gateways));
        });
        s.routes.put("/gw/getAllGateway", p -> {
            String gw = p.get("gateway");
            List<Map<String, Object>> groups = list(s.devices, "gwgroup:" + gw);
            return reply(200, "", map("devices", subs(s, gw), "unicasts", list(s.devices, "gwunicast:" + gw),
                    "elements", elements(s, gw), "notePapers", list(s.devices, "gwpaper:" + gw),
                    "groups", groups.isEmpty() ? null : map("gateway", gw, "groupes", GSON.toJson(groups))));
        });
        // a paster's key names (powerItems) and its keys' relations (nodes: [{unicast, groups}]), both JSON text
        s.routes.put("/gw/updatePasterName", p -> {
            paper(s, p.get("gateway"), p.get("unicast")).put("powerItems", p.get("powerItems"));
            return reply(200, "", null);
        });
        s.routes.put("/gw/controlGatewayDevicePasterNode", p -> {
            Map<String, Object> d = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            paper(s, String.valueOf(d.get("gateway")), String.valueOf(d.get("unicast"))).put("nodes", d.get("nodes"));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateGatewayDeviceState", p -> {
            for (Map<String, Object> sub : subs(s, p.get("gateway")))
                if (String.valueOf(sub.get("uuid")).equals(p.get("uuid"))) sub.put("state", num(p.get("state")));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateGatewayElementState", p -> {
            for (Map<String, Object> e : elements(s, p.get("gateway")))
                if (String.valueOf(e.get("unicast")).equals(p.get("unicast"))) e.put("isOn", num(p.get("isOn")));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateGatewayDevicePasterBtnState", p -> {
            for (Map<String, Object> e : elements(s, p.get("gateway")))
                if (String.valueOf(e.get("unicast")).equals(p.get("itemUnicast"))) e.put("isOn", num(p.get("state")));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateGatewayDeviceName", p -> {
            for (Map<String, Object> sub : subs(s, p.get("gateway")))
                if (String.valueOf(sub.get("uuid")).equals(p.get("uuid"))) sub.put("name", p.get("name"));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateGatewayElementName", p -> {
            for (Map<String, Object> e : elements(s, p.get("gateway")))
                if (String.valueOf(e.get("unicast")).equals(p.get("unicast"))) e.put("name", p.get("name"));
            return reply(200, "", null);
        });
        s.routes.put("/gw/updateRoom", p -> {
            for (Map<String, Object> sub : subs(s, p.get("gateway")))
                if (String.valueOf(sub.get("unicast")).equals(p.get("unicast"))) sub.put("room", p.get("room"));
            if ("1".equals(p.get("type"))) // type 1: the room of one button element
                for (Map<String, Object> e : elements(s, p.get("gateway")))
                    if (String.valueOf(e.get("unicast")).equals(p.get("unicast"))) e.put("room", p.get("room"));
            return reply(200, "修改成功", null);
        });
        s.routes.put("/gw/getGatewayDeviceRecord", p -> {
            // the day asked as "yyyy年MM月dd日" against records kept as "yyyy-MM-dd HH:mm:ss"
            String day = String.valueOf(p.get("createTime")).replace("年", "-").replace("月", "-").replace("日", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : list(s.devices, "gwrec:" + p.get("gateway")))
                if (String.valueOf(r.get("unicast")).equals(p.get("unicast")) && String.valueOf(r.get("createTime")).startsWith(day))
                    out.add(r);
            return reply(200, "查询成功", out);
        });
        s.routes.put("/gw/getGatewayConfig", p -> {
            Map<String, Object> gw = gateway(s, p.get("gatewayId"));
            return gw == null ? reply(404, "网关不存在", null)
                    : reply(200, "", map("appkey", gw.get("appkey"), "ivIndex", gw.get("ivIndex"), "netkey", gw.get("netkey")));
        });
        s.routes.put("/gw/createUnicastAddress", p -> {
            Map<String, Object> gw = gateway(s, p.get("gateway"));
            if (gw == null) return reply(404, "网关不存在", null);
            // the first address not below the one asked for (sent high byte first) and past every
            // element already given out; answered low byte first, as the mesh commands carry it
            int next = Integer.parseInt(p.get("unicast").replace(" ", ""), 16);
            for (Map<String, Object> e : elements(s, p.get("gateway"))) next = Math.max(next, address(e.get("unicast")) + 1);
            return reply(200, "", map("unicast", unicast(next), "ivIndex", gw.get("ivIndex")));
        });
        s.routes.put("/gw/createGatewayDevice", p -> {
            Map<String, Object> d = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            String gw = String.valueOf(d.get("gateway"));
            subs(s, gw).removeIf(o -> String.valueOf(o.get("unicast")).equals(d.get("unicast")));
            d.put("id", gw + d.get("unicast"));
            subs(s, gw).add(d);
            List<String> out = new ArrayList<>();
            for (Map<String, Object> e : elements(s, gw))
                if (e.get("nodeUnicast").equals(d.get("unicast"))) out.add(String.valueOf(e.get("unicast")));
            d.put("elements", String.join(",", out));
            return reply(200, "添加成功", out);
        });
        s.routes.put("/time/getGatewayTiming", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : list(s.devices, "gwtime:" + p.get("gateway")))
                if (String.valueOf(t.get("unicast")).equals(p.get("unicast"))) out.add(t);
            return reply(200, "", out);
        });
        s.routes.put("/time/createGatewayDeviceTiming", p -> {
            Map<String, Object> t = GSON.fromJson(p.get("data"), new TypeToken<Map<String, Object>>() {}.getType());
            List<Map<String, Object>> times = list(s.devices, "gwtime:" + t.get("gateway"));
            t.put("uuid", t.get("gateway") + "-t" + (times.size() + 1));
            t.put("status", num(t.get("status")));
            times.add(t);
            return reply(200, "添加成功", null);
        });
        s.routes.put("/time/updateGatewayDeviceTiming", p -> {
            Map<String, Object> t = timer(s, p.get("uuid"));
            if (t == null) return reply(404, "定时不存在", null);
            for (String k : new String[]{"startTime", "endTime", "openIf", "closeIf", "week"}) t.put(k, p.get(k));
            t.put("status", num(p.get("status")));
            return reply(200, "修改成功", null);
        });
        s.routes.put("/time/updateGatewayDeviceTimingState", p -> {
            Map<String, Object> t = timer(s, p.get("uuid"));
            if (t != null) t.put("status", num(p.get("status")));
            return reply(t == null ? 404 : 200, "", null);
        });
        s.routes.put("/time/deleteGatewayDeviceTiming", p -> {
            Map<String, Object> t = timer(s, p.get("uuid"));
            if (t != null) list(s.devices, "gwtime:" + t.get("gateway")).remove(t);
            return reply(t == null ? 404 : 200, "", null);
        });
        // voice control: the user's Wi-Fi devices and each button of the gateways' sub-devices can
        // be bound to a voice controller (gateway + its unicast) under a voice type
        s.routes.put("/voice/gw/getFormatDeviceList", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : list(s.devices, p.get("userId"))) {
                boolean gateway = String.valueOf(d.get("productId")).toUpperCase().startsWith("GWD");
                if (!gateway) out.add(map("equipmentId", d.get("equipmentId"), "productId", d.get("productId"),
                        "equipmentName", d.get("equipmentName"), "equipmentRoom", d.get("equipmentRoom"), "btnIndex", 1));
                else for (Map<String, Object> sub : subs(s, d.get("equipmentId")))
                    for (Map<String, Object> e : elements(s, d.get("equipmentId")))
                        if (e.get("nodeUnicast").equals(sub.get("unicast")) && !"ADC131".equals(sub.get("pid")))
                            out.add(map("equipmentId", d.get("equipmentId"), "productId", d.get("productId"),
                                    "equipmentName", sub.get("name"), "equipmentRoom", sub.get("room"), "btnIndex", e.get("bit"),
                                    "chlidUnicast", e.get("unicast"), "chlidProductId", sub.get("pid")));
            }
            return reply(200, "", out);
        });
        s.routes.put("/voice/gw/getVoiceTypes", p -> reply(200, "", list(s.devices, "voicetypes")));
        // the names a sub-device's button can take: the voice types (of the product, where a type names one), each
        // with the mesh group addresses the button joins (typeGroupUnicast, parentGroupUnicast) as seeded
        s.routes.put("/gw/voice/getTypeList", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : list(s.devices, "voicetypes"))
                if (t.get("productId") == null || t.get("productId").equals(p.get("productId"))) {
                    Map<String, Object> name = new LinkedHashMap<>(t);
                    name.put("typeId", t.get("id"));
                    out.add(name);
                }
            return reply(200, "", out);
        });
        int[] voiceIds = {0};
        s.routes.put("/voice/gw/operateGatewayDeviceVoice", p -> {
            List<Map<String, Object>> groups = list(s.devices, "gwvoice:" + p.get("gateway") + "#" + p.get("unicast"));
            Map<String, Object> v = new LinkedHashMap<>(p);
            groups.removeIf(o -> num(o.get("id")).equals(num(p.get("id"))));
            v.put("id", num(p.get("id")) != null && num(p.get("id")) > 0 ? num(p.get("id")) : ++voiceIds[0]);
            v.put("typeId", num(p.get("typeId")));
            v.put("btnIndex", num(p.get("btnIndex")));
            groups.add(v);
            return reply(200, "保存成功", null);
        });
        s.routes.put("/voice/gw/getGatewayVoiceGroups", p ->
                reply(200, "", list(s.devices, "gwvoice:" + p.get("gateway") + "#" + p.get("unicast"))));
        s.routes.put("/voice/gw/deleteVoiceJoinData", p -> {
            for (Map.Entry<String, List<Map<String, Object>>> e : s.devices.entrySet())
                if (e.getKey().startsWith("gwvoice:")) e.getValue().removeIf(v -> num(v.get("id")).equals(num(p.get("id"))));
            return reply(200, "解绑成功", null);
        });
        s.routes.put("/gw/gatewayDeviceAllControlOperation", p -> {
            for (Map<String, Object> sub : subs(s, p.get("gateway"))) sub.put("state", num(p.get("status")));
            return reply(200, "", null);
        });
        // unbind all: every relation of the given elements ("nodes", comma list), as a paster key or as a member, ends
        s.routes.put("/gw/gatewayUnbind", p -> {
            List<String> gone = Arrays.asList(String.valueOf(p.get("nodes")).split(","));
            for (Map<String, Object> paper : list(s.devices, "gwpaper:" + p.get("gateway"))) {
                List<Map<String, Object>> nodes = GSON.fromJson(String.valueOf(paper.get("nodes")), new TypeToken<List<Map<String, Object>>>() {}.getType());
                if (nodes == null) continue;
                for (Map<String, Object> n : nodes) {
                    List<String> groups = new ArrayList<>(Arrays.asList(String.valueOf(n.getOrDefault("groups", "")).split(",")));
                    groups.removeAll(gone);
                    n.put("groups", gone.contains(n.get("unicast")) ? "" : String.join(",", groups));
                }
                paper.put("nodes", GSON.toJson(nodes));
            }
            return reply(200, "", null);
        });
        s.routes.put("/gw/deleteGatewayDevice", p -> {
            subs(s, p.get("gateway")).removeIf(d -> String.valueOf(d.get("unicast")).equals(p.get("unicast")));
            return reply(200, "", null);
        });
        String[] modes = {"睡眠模式", "离家模式", "回家模式"};
        s.routes.put("/gw/voice/getModelCodeList", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (int code = 1; code <= modes.length; code++)
                out.add(map("code", code, "name", modes[code - 1], "status",
                        sceneDevices.containsKey(p.get("gatewayId") + "#" + code) ? 1 : 0, "activeStatus", 0));
            return reply(200, "", out);
        });
        s.routes.put("/gw/voice/getGatewayModelDeviceList", p -> {
            String chosen = sceneDevices.getOrDefault(p.get("gatewayId") + "#" + p.get("modelId"), "[]");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sub : subs(s, p.get("gatewayId"))) {
                Map<String, Object> d = new LinkedHashMap<>(sub);
                d.put("isActive", chosen.contains("\"" + sub.get("unicast") + "\"") ? 1 : 0);
                out.add(d);
            }
            return reply(200, "", out);
        });
        s.routes.put("/gw/voice/updateGatewayModel", p -> {
            sceneDevices.put(p.get("gatewayId") + "#" + num(p.get("modelId")), p.get("deviceList"));
            return reply(200, "保存成功", null);
        });
    }

    static List<Map<String, Object>> subs(BackendStandIn s, Object gateway) {
        return list(s.devices, "gw:" + gateway);
    }

    /** The gateway's button elements: each sub-device has one per circuit (elementCount, at least
     *  one), its unicast counted on from the device's (mesh addresses are "lo hi" hex bytes). */
    static List<Map<String, Object>> elements(BackendStandIn s, Object gateway) {
        List<Map<String, Object>> els = list(s.devices, "gwel:" + gateway);
        for (Map<String, Object> sub : subs(s, gateway)) {
            if (els.stream().anyMatch(e -> e.get("nodeUnicast").equals(sub.get("unicast")))) continue;
            int base = address(sub.get("unicast"));
            int n = Math.max(1, sub.get("elementCount") == null ? 1 : num(sub.get("elementCount")));
            for (int bit = 1; bit <= n; bit++) {
                int a = base + bit - 1;
                els.add(map("unicast", unicast(a), "nodeUnicast", sub.get("unicast"),
                        "bit", bit, "name", "按钮" + bit, "room", sub.get("room"), "isOn", 0, "gateway", gateway,
                        "pid", sub.get("pid"), "id", gateway + "#" + a));
            }
        }
        return els;
    }

    /** A mesh address written as its two bytes "lo hi" in hex, and back. */
    static int address(Object unicast) {
        String u = String.valueOf(unicast).replace(" ", "");
        return Integer.parseInt(u.substring(2, 4) + u.substring(0, 2), 16);
    }

    static String unicast(int address) {
        return String.format("%02X %02X", address & 0xFF, address >> 8);
    }

    /** The paster note of the gateway's sub-device at unicast, made when first written. */
    static Map<String, Object> paper(BackendStandIn s, String gateway, String unicast) {
        List<Map<String, Object>> papers = list(s.devices, "gwpaper:" + gateway);
        for (Map<String, Object> paper : papers) if (String.valueOf(paper.get("unicast")).equals(unicast)) return paper;
        papers.add(map("gateway", gateway, "unicast", unicast));
        return papers.get(papers.size() - 1);
    }

    static Map<String, Object> gateway(BackendStandIn s, String id) {
        for (List<Map<String, Object>> ds : s.devices.values())
            for (Map<String, Object> d : ds)
                if (String.valueOf(d.get("productId")).toUpperCase().startsWith("GWD") && String.valueOf(d.get("equipmentId")).equals(id))
                    return d;
        return null;
    }

    static Map<String, Object> timer(BackendStandIn s, String uuid) {
        for (Map.Entry<String, List<Map<String, Object>>> e : s.devices.entrySet())
            if (e.getKey().startsWith("gwtime:"))
                for (Map<String, Object> t : e.getValue()) if (String.valueOf(t.get("uuid")).equals(uuid)) return t;
        return null;
    }

    /** A number the app sent as text or the JSON body carried as a double, as an Integer. */
    static Integer num(Object v) {
        return v == null ? null : (int) Double.parseDouble(v.toString());
    }
}
