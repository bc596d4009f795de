/* The hotel service on the stand-in back end: hotel staff accounts and rooms the hotel's back office
 * enters per tenant, staff log-in by account or phone, the tenant's room list, and the mesh and device
 * configs staff upload per room (kept per hotel user; a room's config answers the last mesh saved). */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HotelRoutes {
    static void add(BackendStandIn s) {
        Map<String, List<Map<String, Object>>> staff = new HashMap<>();
        Map<String, List<Map<String, Object>>> hotelRooms = new HashMap<>();
        s.routes.put("/admin/hotel/user/save", p -> {
            Map<String, Object> user = new LinkedHashMap<>(p);
            List<Map<String, Object>> users = list(staff, p.get("tenantId"));
            user.put("userId", "h" + (users.size() + 1));
            users.add(user);
            return hotel(200, "", null);
        });
        s.routes.put("/api/auth/login", p -> {
            for (Map<String, Object> u : list(staff, p.get("tenantId"))) {
                boolean named = p.get("account") != null ? p.get("account").equals(u.get("account"))
                        : p.get("phone") != null && p.get("phone").equals(u.get("phone"));
                if (named && String.valueOf(u.get("password")).equals(p.get("password")))
                    return hotel(200, "登录成功", map("userId", u.get("userId"), "account", u.get("account"),
                            "userName", u.get("userName"), "tenantId", p.get("tenantId"), "tokenType", "bearer",
                            "accessToken", "token-" + u.get("userId") + "-" + System.nanoTime()));
            }
            return hotel(400, "用户名或密码错误", null);
        });
        s.routes.put("/admin/hotel/room/save", p -> {
            Map<String, Object> room = new LinkedHashMap<>(p);
            List<Map<String, Object>> rs = list(hotelRooms, p.get("tenantId"));
            room.put("id", String.valueOf(rs.size() + 1));
            rs.add(room);
            return hotel(200, "", null);
        });
        Map<String, String> configs = new LinkedHashMap<>(); // attachId by hotel user and file name, in saving order
        s.routes.put("/api/hotel/gateway/upload-file", p -> {
            if (!s.files.containsKey("file")) return BackendStandIn.reply(400, "未收到文件", null);
            String key = p.get("userId") + "/" + p.get("file"); // file: "<room>_bleConfig.json" or "<room>_appConfig.json"
            configs.remove(key);
            configs.put(key, s.keep(s.files.get("file").get(0)));
            return BackendStandIn.reply(200, "上传成功", null);
        });
        s.routes.put("/api/hotel/gateway/device/config", p -> {
            String attachId = null; // the room's mesh, as the last hotel user saved it
            for (Map.Entry<String, String> c : configs.entrySet())
                if (c.getKey().endsWith("/" + p.get("roomCode") + "_bleConfig.json")) attachId = c.getValue();
            return map("meshAttachId", attachId);
        });
        s.routes.put("/api/hotel/room/list", p -> hotel(200, "", new ArrayList<>(list(hotelRooms, p.get("tenantId")))));
    }

    private static Map<String, Object> hotel(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "success", code == 200, "data", data);
    }
}
