/* Routes of the plug, thermometer and air-monitor screens: timers, countdowns, protection and
 * alarm settings, thermometer readings, device names. Readings a device reports to the cloud are
 * seeded on the device's record: "history" (sensor -> [{date, value}]) for the air monitor and
 * "powerLog" ([{time: "yyyy-MM-dd HH", kwh}]) for plugs; firmware packages are seeded with
 * addDevice("firmware", {productId, firmware_version, url}); the firmware_version a device reports
 * is kept on its record and compared with its product's package. A switch's timer and countdown flags per
 * button (getTimeState) come from the timers and countdowns kept here. */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlugRoutes {
    private static final Gson GSON = new Gson();

    static void add(BackendStandIn s) {
        List<Map<String, Object>> temps = new ArrayList<>();
        List<Map<String, Object>> timings = new ArrayList<>();
        List<Map<String, Object>> countdowns = new ArrayList<>();
        Map<String, Map<String, Object>> protect = new HashMap<>();
        Map<String, Map<String, Object>> hummer = new HashMap<>();

        s.routes.put("/wanYe/WanyeApiHistorical_loadData", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            Object history = d == null ? null : d.get("history");
            Object readings = history instanceof Map ? ((Map<?, ?>) history).get(p.get("sensor")) : null;
            return BackendStandIn.retrofit(200, "", readings == null ? new ArrayList<>() : readings);
        });
        s.routes.put("/wanYe/WanYeApiTmtData_addTmtdata", p -> {
            LocalDateTime now = LocalDateTime.now();
            temps.add(BackendStandIn.map("tmtDataId", temps.size() + 1, "equipmentId", p.get("equipmentId"),
                    "temp", p.get("temp"), "humOrThings", p.get("humOrThings"),
                    "yearMonth", now.toLocalDate().toString(), "hourMinute", now.format(DateTimeFormatter.ofPattern("HH:mm"))));
            return BackendStandIn.retrofit(200, "添加成功", null);
        });
        s.routes.put("/wanYe/WanYeApiTmtData_selectDataByUserEq", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : temps)
                if (t.get("equipmentId").equals(p.get("equipmentId"))
                        && (p.get("humOrThings") == null || p.get("humOrThings").equals(t.get("humOrThings")))) out.add(t);
            return BackendStandIn.retrofit(200, "", out);
        });
        s.routes.put("/wanYe/WanYeApiTmtData_selectHisHum", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : temps)
                if (t.get("equipmentId").equals(p.get("equipmentId")))
                    out.add(BackendStandIn.map("date", t.get("yearMonth") + " " + t.get("hourMinute"), "value", t.get("temp")));
            return BackendStandIn.retrofit(200, "", out);
        });
        s.routes.put("/wanYe/WanyeApiEquipment_updateOrAddEquipment", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null && p.get("productId") != null) { // a new device is added, as it was sent
                BackendStandIn.list(s.devices, p.get("userId")).add(new java.util.LinkedHashMap<>(p));
                return BackendStandIn.retrofit(200, "添加成功", null);
            }
            if (d == null) return BackendStandIn.retrofit(404, "设备不存在", null);
            if (p.get("equipmentNote") != null) d.put("equipmentNote", p.get("equipmentNote"));
            return BackendStandIn.retrofit(200, "修改成功", null);
        });
        s.routes.put("/wanYe/WanyeApiEquipment_getPackage", p -> {
            Map<String, Object> pkg = firmware(s, p.get("productId"));
            return pkg != null ? BackendStandIn.retrofit(200, "", pkg) : BackendStandIn.retrofit(404, "没有升级包", null);
        });
        // firmware: the version a device reports is kept on its record; an update request records
        // the package version the device is sent to ("upgradeTo")
        s.routes.put("/wanYe/WanyeApiEquipment_updateVersionInfo", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null) return BackendStandIn.retrofit(404, "设备不存在", null);
            d.put("firmware_version", p.get("version"));
            return BackendStandIn.retrofit(200, "修改成功", BackendStandIn.map("equipmentId", p.get("equipmentId"), "firmware_version", p.get("version")));
        });
        s.routes.put("/dc/getEquipmentVersion", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            return d == null ? BackendStandIn.reply(404, "设备不存在", null) : BackendStandIn.reply(200, "", versions(s, d));
        });
        s.routes.put("/dc/updateEquipmentVersion", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            Map<String, Object> pkg = d == null ? null : firmware(s, d.get("productId"));
            if (pkg == null) return BackendStandIn.reply(404, "没有升级包", null);
            d.put("upgradeTo", pkg.get("firmware_version"));
            return BackendStandIn.reply(200, "", versions(s, d));
        });
        s.routes.put("/dc/getAllDeviceVersionInfos", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : BackendStandIn.list(s.devices, p.get("userId")))
                if (!(Boolean) versions(s, d).get("isNew")) out.add(d);
            return BackendStandIn.reply(200, "", out);
        });
        s.routes.put("/dc/updateMoreDeviceEquipmentVersion", p -> {
            for (String id : p.getOrDefault("equipments", "").split(",")) {
                Map<String, Object> d = s.device(id);
                Map<String, Object> pkg = d == null ? null : firmware(s, d.get("productId"));
                if (pkg != null) d.put("upgradeTo", pkg.get("firmware_version"));
            }
            return BackendStandIn.reply(200, "", null);
        });
        s.routes.put("/dc/loadProduct", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null) return BackendStandIn.reply(404, "设备不存在", null);
            Map<String, Object> data = new LinkedHashMap<>(d);
            data.put("entity", BackendStandIn.map("productId", d.get("productId"), "equipmentId", d.get("equipmentId")));
            return BackendStandIn.reply(200, "", data);
        });

        // protection ("家电保护") and gas alarm settings, per device
        s.routes.put("/ft/getByAppliance", p -> BackendStandIn.reply(200, "", protectOf(protect, p.get("equipmentId"))));
        s.routes.put("/ft/updateByAppliance", p -> {
            Map<String, Object> pr = protectOf(protect, p.get("equipmentId"));
            for (String k : new String[]{"delay", "standbyPower"}) if (p.get(k) != null) pr.put(k, p.get(k));
            if (p.get("status") != null) pr.put("status", Integer.valueOf(p.get("status")));
            return BackendStandIn.reply(200, "修改成功", BackendStandIn.map("status", pr.get("status")));
        });
        s.routes.put("/ft/updateApplianceStatus", p -> {
            protectOf(protect, p.get("equipmentId")).put("status", Integer.valueOf(p.get("status")));
            return BackendStandIn.reply(200, "", null);
        });
        s.routes.put("/ft/updateHummerState", p -> {
            Map<String, Object> in = json(p.get("data"));
            hummerOf(hummer, (String) in.get("equipmentId")).put("hummerState", num(in.get("hummerState")));
            return BackendStandIn.reply(200, "", null);
        });
        s.routes.put("/ft/getByHummer", p -> BackendStandIn.reply(200, "", hummerOf(hummer, p.get("equipmentId"))));
        s.routes.put("/ft/updateByHummer", p -> {
            Map<String, Object> in = json(p.get("data"));
            Map<String, Object> h = hummerOf(hummer, (String) in.get("equipmentId"));
            for (Map.Entry<String, Object> e : in.entrySet())
                h.put(e.getKey(), e.getValue() instanceof Number ? num(e.getValue()) : e.getValue());
            return BackendStandIn.reply(200, "修改成功", null);
        });

        // energy, from the readings the plug reported
        s.routes.put("/pw/getPowerCountByToday", p -> {
            double sum = 0;
            for (Map<String, Object> r : powerLog(s, p.get("equipmentId")))
                if (r.get("time").toString().startsWith(LocalDate.now().toString())) sum += num(r.get("kwh"));
            return BackendStandIn.reply(200, "", BackendStandIn.map("sumAvg", BackendStandIn.map("sum", String.valueOf(sum))));
        });
        s.routes.put("/pw/getTodayByEquipmentId", p -> {
            List<Map<String, Object>> hours = new ArrayList<>();
            List<Double> values = new ArrayList<>();
            for (Map<String, Object> r : powerLog(s, p.get("equipmentId")))
                if (r.get("time").toString().startsWith(LocalDate.now().toString())) {
                    hours.add(BackendStandIn.map("dayHourTime", r.get("time"), "power", String.valueOf(num(r.get("kwh")))));
                    values.add(num(r.get("kwh")));
                }
            Map<String, Object> data = stats(values);
            data.put("list", hours);
            return BackendStandIn.reply(200, "", data);
        });
        s.routes.put("/pw/getPowerCountBySevenDay", p -> {
            List<Map<String, Object>> days = daySums(powerLog(s, p.get("equipmentId")), 7);
            return BackendStandIn.reply(200, "", BackendStandIn.map("sevenSumAvg", stats(sums(days)), "sevenDataList", days));
        });
        s.routes.put("/pw/getPowerCountByThirtyDay", p -> {
            List<Map<String, Object>> days = daySums(powerLog(s, p.get("equipmentId")), 30);
            return BackendStandIn.reply(200, "", BackendStandIn.map("thirtyDay", stats(sums(days)), "thirtyDayData", days));
        });

        // timers (schedules): Time1Entity records
        s.routes.put("/api/time/getTiming", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : timings)
                if (t.get("equipmentId").equals(p.get("equipmentId")) && same(t.get("swtBut"), p.get("swtBut"))) out.add(t);
            return BackendStandIn.reply(200, "", out);
        });
        s.routes.put("/api/time/operateTiming", p -> {
            Map<String, Object> t = null;
            for (Map<String, Object> old : timings) if (p.get("timingId") != null && same(old.get("timingId"), p.get("timingId"))) t = old;
            if (t == null) {
                t = new LinkedHashMap<>();
                t.put("timingId", timings.isEmpty() ? 1 : (int) num(timings.get(timings.size() - 1).get("timingId")) + 1);
                timings.add(t);
            }
            for (String k : new String[]{"userId", "productId", "equipmentId", "beginTime", "endTime", "repeatTime", "openIf", "colseIf", "state", "taskIDFromApp"})
                if (p.get(k) != null) t.put(k, p.get(k));
            t.put("swtBut", p.get("swtBut") == null ? 0 : (int) num(p.get("swtBut")));
            return BackendStandIn.reply(200, "操作成功", null);
        });
        s.routes.put("/api/time/deleteTiming", p -> {
            timings.removeIf(t -> same(t.get("timingId"), p.get("timingId")));
            return BackendStandIn.reply(200, "删除成功", null);
        });
        s.routes.put("/api/time/getTimingState", p -> {
            Map<String, Object> state = BackendStandIn.map("havaTime", 0, "havaDelay", 0, "serverTime", System.currentTimeMillis());
            for (Map<String, Object> t : timings)
                if (t.get("equipmentId").equals(p.get("equipmentId")) && "1".equals(t.get("state"))) {
                    state.put("havaTime", 1);
                    state.put("timeHint", "1".equals(t.get("openIf")) ? t.get("beginTime") + " 开启" : t.get("endTime") + " 关闭");
                    break;
                }
            for (Map<String, Object> c : countdowns)
                if (c.get("equipmentId").equals(p.get("equipmentId")) && num(c.get("btn")) == 1) {
                    String[] hm = c.get("countDownTime").toString().split(":");
                    state.put("havaDelay", 1);
                    state.put("delayTime", Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
                    state.put("countDownTime", c.get("countDownTime"));
                    state.put("delayExecuteSwitch", (int) num(c.get("executeSwitch")));
                    state.put("delayCreateTime", Long.parseLong(c.get("createTime").toString()));
                }
            return BackendStandIn.reply(200, "", state);
        });

        // a switch's flags per button N (but0N): a timer switched on for it, a countdown set for it
        s.routes.put("/time/getTimeState", p -> {
            Map<String, Object> buttons = new LinkedHashMap<>();
            for (int b = 1; b <= 4; b++) {
                int n = b;
                buttons.put("but0" + n, BackendStandIn.map(
                        "timingIf", timings.stream().anyMatch(t -> t.get("equipmentId").equals(p.get("equipmentId"))
                                && num(t.get("swtBut")) == n && "1".equals(t.get("state"))),
                        "timingDelayIf", countdowns.stream().anyMatch(c -> c.get("equipmentId").equals(p.get("equipmentId"))
                                && num(c.get("btn")) == n)));
            }
            return BackendStandIn.reply(200, "", buttons);
        });

        // countdowns: Timming records, one per device button
        s.routes.put("/cdc/countDownOperation", p -> {
            Map<String, Object> in = json(p.get("data"));
            if (in.get("countDownTime") == null) return BackendStandIn.reply(400, "倒计时时间为空", null);
            int btn = (int) num(in.get("btn"));
            countdowns.removeIf(c -> c.get("equipmentId").equals(in.get("equipmentId")) && num(c.get("btn")) == btn);
            Map<String, Object> c = new LinkedHashMap<>(in);
            c.put("btn", btn);
            c.put("executeSwitch", (int) num(in.get("executeSwitch")));
            c.put("id", String.valueOf(System.nanoTime()));
            c.put("createTime", String.valueOf(System.currentTimeMillis()));
            countdowns.add(c);
            return BackendStandIn.reply(200, "设置成功", null);
        });
        s.routes.put("/cdc/deleteCountDown", p -> {
            countdowns.removeIf(c -> c.get("equipmentId").equals(p.get("equipmentId"))
                    && ("1".equals(p.get("isMore")) || same(c.get("btn"), p.get("btn"))));
            return BackendStandIn.reply(200, "删除成功", null);
        });
        s.routes.put("/cdc/getCountDown", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : countdowns) {
                if (!c.get("equipmentId").equals(p.get("equipmentId"))) continue;
                Map<String, Object> t = new LinkedHashMap<>(c);
                t.put("serverTime", System.currentTimeMillis());
                out.add(t);
            }
            return BackendStandIn.map("code", 200, "message", "", "data", out);
        });
    }

    private static Map<String, Object> firmware(BackendStandIn s, Object productId) {
        for (Map<String, Object> pkg : BackendStandIn.list(s.devices, "firmware"))
            if (pkg.get("productId").equals(productId)) return pkg;
        return null;
    }

    private static Map<String, Object> versions(BackendStandIn s, Map<String, Object> d) {
        Map<String, Object> pkg = firmware(s, d.get("productId"));
        Object latest = pkg == null ? d.get("firmware_version") : pkg.get("firmware_version");
        return BackendStandIn.map("equipmentVersion", d.get("hardware_version"), "productVersion", d.get("firmware_version"),
                "productNewVersion", latest, "isNew", latest == null || latest.equals(d.get("firmware_version")));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> powerLog(BackendStandIn s, String equipmentId) {
        Map<String, Object> d = s.device(equipmentId);
        Object log = d == null ? null : d.get("powerLog");
        return log == null ? new ArrayList<>() : (List<Map<String, Object>>) log;
    }

    /** Per-day totals of the last n days, oldest first. */
    private static List<Map<String, Object>> daySums(List<Map<String, Object>> log, int n) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = n - 1; i >= 0; i--) {
            String day = LocalDate.now().minusDays(i).toString();
            double sum = 0;
            for (Map<String, Object> r : log) if (r.get("time").toString().startsWith(day)) sum += num(r.get("kwh"));
            out.add(BackendStandIn.map("dayTime", day, "sum", String.valueOf(sum)));
        }
        return out;
    }

    private static List<Double> sums(List<Map<String, Object>> days) {
        List<Double> out = new ArrayList<>();
        for (Map<String, Object> d : days) out.add(num(d.get("sum")));
        return out;
    }

    private static Map<String, Object> stats(List<Double> values) {
        double max = 0, min = values.isEmpty() ? 0 : Double.MAX_VALUE, sum = 0;
        for (double v : values) {
            max = Math.max(max, v);
            min = Math.min(min, v);
            sum += v;
        }
        return BackendStandIn.map("max", String.valueOf(max), "min", String.valueOf(min),
                "avg", String.valueOf(values.isEmpty() ? 0 : sum / values.size()), "sum", String.valueOf(sum));
    }

    private static Map<String, Object> protectOf(Map<String, Map<String, Object>> protect, String equipmentId) {
        return protect.computeIfAbsent(String.valueOf(equipmentId), k -> BackendStandIn.map("status", 0, "delay", "15", "standbyPower", "15"));
    }

    private static Map<String, Object> hummerOf(Map<String, Map<String, Object>> hummer, String equipmentId) {
        return hummer.computeIfAbsent(String.valueOf(equipmentId), k -> BackendStandIn.map("equipmentId", k, "hummerState", 0, "warnValue", 0, "operate", 0));
    }

    private static Map<String, Object> json(String s) {
        Map<String, Object> m = s == null ? null : GSON.fromJson(s, new TypeToken<Map<String, Object>>() {}.getType());
        return m == null ? new LinkedHashMap<>() : m;
    }

    private static double num(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
    }

    private static boolean same(Object a, String b) {
        return b != null && a != null && num(a) == Double.parseDouble(b);
    }
}
