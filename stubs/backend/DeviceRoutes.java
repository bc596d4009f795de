/* A device's own record on the stand-in back end (PlugRoutes' /dc/loadProduct returns it): saving what
 * the add / edit pages send (name, room, labels, button names) onto the account. */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.reply;

import java.util.Map;

final class DeviceRoutes {
    static void add(BackendStandIn s) {
        s.routes.put("/dc/operateDevices", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null) list(s.devices, p.get("userId")).add(d = new java.util.LinkedHashMap<>());
            d.putAll(p);
            return reply(200, "保存成功", d);
        });
    }
}
