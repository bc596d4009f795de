/* Account and messages on the stand-in back end: device counts, password reset by phone, account
 * removal, the avatar upload, device-share invitations and the push-message list, kept from what the app sends. A share
 * made with createDeviceShare (userId: the one invited, share: the owner, devices: ids) leaves an
 * "accountShare" message for the one invited; accepting it (status 1) puts the owner's devices on the
 * invited account. getDeviceShares lists a user's shares, given (owners) and received (gives). */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountRoutes {
    private static final Gson GSON = new Gson();

    private AccountRoutes() {
    }

    static void add(BackendStandIn s) {
        Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>(); // by user
        Map<String, Map<String, Object>> shares = new LinkedHashMap<>();         // by share id

        s.routes.put("/dc/getDeviceCount", p -> {
            Map<String, Object> user = s.byUserId(p.get("userId"));
            if (user == null) user = map("userId", p.get("userId"));
            List<Map<String, Object>> ds = list(s.devices, p.get("userId"));
            long online = ds.stream().filter(d -> "2".equals(d.get("equipmentState"))).count();
            long unread = list(messages, p.get("userId")).stream().filter(m -> (int) m.get("isRead") == 0).count();
            return reply(200, "", map("userId", user.get("userId"), "nickName", user.get("nickName"),
                    "headPortrait", user.get("headPortrait"), "equipmentCount", ds.size(),
                    "onlineCount", online, "readIf", unread));
        });
        s.routes.put("/api/user/head", p -> { // the avatar: kept, and served at the user's headPortrait
            Map<String, Object> user = s.byUserId(p.get("userId"));
            if (user == null || !s.files.containsKey("headImg")) return reply(404, "用户不存在", null);
            user.put("headPortrait", s.fileUrl(s.keep(s.files.get("headImg").get(0))));
            return reply(200, "修改成功", BackendStandIn.publicUser(user));
        });
        s.routes.put("/com/appForgotPassword", p -> {
            Map<String, Object> user = s.accounts.get(p.get("phone"));
            if (user == null || p.get("newPassword") == null) return reply(404, "账号不存在", null);
            user.put("password", p.get("newPassword"));
            return reply(200, "修改成功", null);
        });
        s.routes.put("/com/logoutAppUser", p -> {
            Map<String, Object> user = s.byUserId(p.get("userId"));
            if (user == null) return reply(404, "用户不存在", null);
            s.accounts.values().remove(user);
            s.devices.remove(p.get("userId"));
            return reply(200, "注销成功", null);
        });
        s.routes.put("/shc/createDeviceShare", p -> {
            Map<String, Object> owner = s.byUserId(p.get("share"));
            if (owner == null || s.byUserId(p.get("userId")) == null) return reply(404, "用户不存在", null);
            List<String> ids = Arrays.asList(String.valueOf(p.get("devices")).split(","));
            List<Map<String, Object>> offered = new ArrayList<>();
            for (Map<String, Object> d : list(s.devices, p.get("share")))
                if (ids.contains(String.valueOf(d.get("equipmentId")))) offered.add(d);
            String id = String.valueOf(shares.size() + 1);
            shares.put(id, map("owner", p.get("share"), "to", p.get("userId"), "devices", offered, "status", 0));
            List<Map<String, Object>> equipments = new ArrayList<>();
            for (Map<String, Object> d : offered)
                equipments.add(map("equipmentId", d.get("equipmentId"), "productId", d.get("productId"),
                        "equipmentNote", d.get("equipmentNote")));
            String msg = owner.get("nickName") + "向您分享了" + offered.size() + "个设备";
            list(messages, p.get("userId")).add(map("uuid", "msg-" + id, "type", "accountShare", "content", msg,
                    "createTime", "2024-01-0" + id + " 10:00:00", "isRead", 0,
                    "args", GSON.toJson(map("id", id, "model", "accountShare", "msg", msg, "shareId", p.get("share"),
                            "nickName", owner.get("nickName"), "equipments", GSON.toJson(equipments)))));
            return reply(200, "分享成功", null);
        });
        s.routes.put("/shc/updateShareStatus", p -> {
            Map<String, Object> share = shares.get(p.get("id"));
            if (share == null) return reply(404, "分享不存在", null);
            share.put("status", Integer.valueOf(p.get("status")));
            if ("1".equals(p.get("status")))
                for (Object d : (List<?>) share.get("devices"))
                    list(s.devices, (String) share.get("to")).add(new LinkedHashMap<>((Map<String, Object>) d));
            return reply(200, "", null);
        });
        s.routes.put("/shc/getDeviceShares", p -> {
            List<Map<String, Object>> owners = new ArrayList<>(), gives = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : shares.entrySet()) {
                boolean given = e.getValue().get("owner").equals(p.get("userId"));
                if (!given && !e.getValue().get("to").equals(p.get("userId"))) continue;
                Map<String, Object> other = s.byUserId((String) e.getValue().get(given ? "to" : "owner"));
                (given ? owners : gives).add(map("id", e.getKey(), "userId", other.get("userId"),
                        "nickName", other.get("nickName"), "equipments", e.getValue().get("devices")));
            }
            return reply(200, "", map("owners", owners, "gives", gives));
        });
        s.routes.put("/push/msg/getPageMessage", p -> {
            List<Map<String, Object>> all = list(messages, p.get("userId"));
            int size = Integer.parseInt(p.getOrDefault("pageSize", "30"));
            int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
            return reply(200, "", map("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
        });
        s.routes.put("/push/msg/updateUUID", p -> {
            for (List<Map<String, Object>> ms : messages.values())
                for (Map<String, Object> m : ms) if (m.get("uuid").equals(p.get("uuid"))) m.put("isRead", 1);
            return reply(200, "", null);
        });
        s.routes.put("/push/msg/deleteUUID", p -> {
            for (List<Map<String, Object>> ms : messages.values()) ms.removeIf(m -> m.get("uuid").equals(p.get("uuid")));
            return reply(200, "删除成功", null);
        });
        s.routes.put("/push/msg/deleteAccountId", p -> {
            list(messages, p.get("accountId")).clear();
            return reply(200, "删除成功", null);
        });
    }
}
