/* A device's own record on the stand-in back end (PlugRoutes' /dc/loadProduct returns it): saving what
 * the add / edit pages send (name, room, labels, button names) onto the account. A device added by its
 * advertised name alone, as a BLE scan adds it, is of the product the name begins with (mtm001..., BAT002...). */
package backend;

import static backend.BackendStandIn.list;
import static backend.BackendStandIn.reply;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceRoutes {
    private static final Pattern PRODUCT = Pattern.compile("^[A-Za-z]{3}\\d{3}");

    static void add(BackendStandIn s) {
        s.routes.put("/dc/operateDevices", p -> {
            Map<String, Object> d = s.device(p.get("equipmentId"));
            if (d == null && p.get("productId") == null) {
                Matcher product = PRODUCT.matcher(String.valueOf(p.get("equipmentId")));
                if (!product.find()) return reply(400, "未知设备", null);
                p.put("productId", product.group());
            }
            if (d == null) list(s.devices, p.get("userId")).add(d = new java.util.LinkedHashMap<>());
            d.putAll(p);
            return reply(200, "保存成功", d);
        });
    }
}
