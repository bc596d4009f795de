/* Back-end routes for scenes (modes), the mode pickers' device list and count, the pad build's phone
 * login, and the weather service the mode tab asks (tianqiapi, answered by city from WEATHER). */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SceneRoutes {
    /** Weather by city, in the weather service's fields (city, wea, wea_img, tem, date, week, air_level); a run or test fills it. */
    public static final Map<String, Map<String, Object>> WEATHER = new ConcurrentHashMap<>();

    static void add(BackendStandIn s) {
        Map<String, List<Map<String, Object>>> modes = new HashMap<>();
        int[] lastId = {0};
        s.routes.put("/api/mode/getDeviceModel", p -> reply(200, "", list(modes, p.get("userId"))));
        s.routes.put("/api/mode/operateDeviceModel", p -> {
            Map<String, Object> mode = find(modes, p.get("id"));
            if (mode == null) {
                mode = map("id", ++lastId[0]);
                list(modes, p.get("userId")).add(mode);
            }
            mode.put("userId", p.get("userId"));
            mode.put("name", p.get("name"));
            mode.put("icon", number(p.get("icon")));
            mode.put("state", number(p.get("state")));
            mode.put("conditions", p.get("conditions"));
            mode.put("tasks", p.get("tasks"));
            return reply(200, "保存成功", null);
        });
        s.routes.put("/api/mode/deleteDeviceModel", p -> {
            Map<String, Object> mode = find(modes, p.get("id"));
            for (List<Map<String, Object>> ms : modes.values()) ms.remove(mode);
            return reply(200, "删除成功", null);
        });
        s.routes.put("/api/mode/updateState", p -> {
            Map<String, Object> mode = find(modes, p.get("id"));
            if (mode == null) return reply(404, "模式不存在", null);
            mode.put("state", number(p.get("state")));
            return reply(200, "", null);
        });
        // Running a mode applies each device task's on/off to the device the back end holds.
        s.routes.put("/api/mode/executeDeviceModel", p -> {
            Map<String, Object> mode = find(modes, p.get("id"));
            if (mode == null) return reply(404, "模式不存在", null);
            List<Map<String, String>> tasks = new Gson().fromJson((String) mode.get("tasks"),
                    new TypeToken<List<Map<String, String>>>() {}.getType());
            for (Map<String, String> t : tasks)
                for (Map<String, Object> d : list(s.devices, (String) mode.get("userId")))
                    if ("device".equals(t.get("type")) && String.valueOf(d.get("equipmentId")).equals(t.get("equipmentId")))
                        d.put("isOn", t.get("execute"));
            return reply(200, "执行成功", null);
        });
        s.routes.put("/api/mode/getDeviceList", p -> reply(200, "", list(s.devices, p.get("userId"))));
        s.routes.put("/api/app/com/appPhoneLogin", p -> {
            Map<String, Object> user = s.accounts.get(p.get("phone"));
            if (user == null) return reply(404, "账号不存在", null);
            Map<String, Object> out = new LinkedHashMap<>(user);
            out.remove("password");
            return reply(200, "登录成功", out);
        });
        // tianqiapi: the weather of the asked city, or its error answer (no city) for a city it lacks.
        s.routes.put("/api/", p -> WEATHER.containsKey(p.get("city"))
                ? WEATHER.get(p.get("city")) : map("errcode", 100, "errmsg", "城市不存在"));
    }

    private static Map<String, Object> find(Map<String, List<Map<String, Object>>> modes, String id) {
        if (id == null) return null;
        for (List<Map<String, Object>> ms : modes.values())
            for (Map<String, Object> m : ms)
                if (m.get("id").equals(number(id))) return m;
        return null;
    }

    /** A number the app sent, as JSON (3.0) or form text (3). */
    private static Integer number(String v) {
        return v == null ? null : (int) Double.parseDouble(v);
    }
}
