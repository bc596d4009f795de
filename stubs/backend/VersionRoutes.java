/* App releases on the stand-in back end: the back office publishes a version per system (versionCode,
 * appVersionName, versionDesc, versionPackageUrl); getVersionInfo answers the latest one published
 * for the system asked, or no data while none is. */
package backend;

import static backend.BackendStandIn.reply;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class VersionRoutes {
    private VersionRoutes() {
    }

    static void add(BackendStandIn s) {
        Map<String, Map<String, Object>> published = new HashMap<>(); // by system
        s.routes.put("/admin/version/save", p -> {
            published.put(p.get("system"), new LinkedHashMap<>(p));
            return reply(200, "", null);
        });
        s.routes.put("/api/user/version/getVersionInfo", p -> reply(200, "", published.get(p.get("system"))));
    }
}
