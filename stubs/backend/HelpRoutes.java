/* Help and feedback: the help pages the back office publishes are seeded with
 * addDevice("helpGroup", {id, name[, productId]}) (a group with a productId is the help of that
 * device kind, listed for users who own one) and addDevice("helpPage", {id, groupId, title, pageUrl});
 * the questions users ask, and the images uploaded with them, are kept and listed back to them; a page a
 * user marks as helpful (updateReplyStatus) answers 1 from getPageReply for that user. */
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HelpRoutes {
    static void add(BackendStandIn s) {
        List<Map<String, Object>> problems = new ArrayList<>();
        s.routes.put("/api/help/getHelpGroupList", p -> {
            List<Map<String, Object>> groups = new ArrayList<>(), kinds = new ArrayList<>();
            for (Map<String, Object> g : BackendStandIn.list(s.devices, "helpGroup")) {
                if (g.get("productId") == null) groups.add(g);
                else for (Map<String, Object> d : BackendStandIn.list(s.devices, p.get("userId")))
                    if (g.get("productId").equals(d.get("productId")))
                        kinds.add(BackendStandIn.map("productId", d.get("productId"), "equipmentId", d.get("equipmentId"),
                                "equipmentName", d.get("equipmentNote"), "groupId", g.get("id")));
            }
            return BackendStandIn.reply(200, "", BackendStandIn.map("helpGroupList", groups, "deviceList", kinds));
        });
        s.routes.put("/api/help/getHelpProblemByGroupId", p -> pages(s, pg -> String.valueOf(pg.get("groupId")).equals(p.get("groupId"))));
        s.routes.put("/api/help/helpSearch", p -> pages(s, pg -> pg.get("title").toString().contains(p.getOrDefault("title", ""))));
        s.routes.put("/api/help/uploadImage", p -> {
            List<String> urls = new ArrayList<>();
            for (byte[] image : s.files.getOrDefault("files", List.of())) urls.add(s.fileUrl(s.keep(image)));
            return BackendStandIn.reply(urls.isEmpty() ? 400 : 200, "", urls);
        });
        s.routes.put("/api/help/operateHelpProblem", p -> {
            problems.add(BackendStandIn.map("uuid", UUID.randomUUID().toString(), "userId", p.get("userId"),
                    "groupId", (int) Double.parseDouble(p.getOrDefault("groupId", "0")), "problem", p.get("problem"),
                    "handleStatus", (int) Double.parseDouble(p.getOrDefault("handleStatus", "0")),
                    "fileList", p.get("fileList"), "createTime", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
            return BackendStandIn.reply(200, "反馈成功", null);
        });
        java.util.Set<String> helpful = java.util.concurrent.ConcurrentHashMap.newKeySet();
        s.routes.put("/api/help/updateReplyStatus", p -> {
            helpful.add(p.get("userId") + "/" + p.get("pageId"));
            return BackendStandIn.reply(200, "", null);
        });
        s.routes.put("/api/help/getPageReply", p -> BackendStandIn.reply(200, "", helpful.contains(p.get("userId") + "/" + p.get("pageId")) ? 1 : 0));
        s.routes.put("/api/help/getHelpProblemByUserId", p -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : problems) if (q.get("userId").equals(p.get("userId"))) out.add(q);
            return BackendStandIn.reply(200, "", out);
        });
    }

    private static Map<String, Object> pages(BackendStandIn s, java.util.function.Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pg : BackendStandIn.list(s.devices, "helpPage")) if (which.test(pg)) out.add(pg);
        return BackendStandIn.reply(200, "", out);
    }
}
