/* Mesh node firmware on the stand-in back end: the firmware (version and file) the back office uploads
 * per product, the version each node reported after its last update, and the file served for download. */
package backend;

import static backend.BackendStandIn.map;
import static backend.BackendStandIn.reply;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class FirmwareRoutes {
    static void add(BackendStandIn s) {
        Map<String, String> versions = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> installed = new HashMap<>();
        // back office: productType, version, file (Base64)
        s.routes.put("/admin/vendor/firmware/save", p -> {
            versions.put(p.get("productType"), p.get("version"));
            files.put(p.get("productType"), Base64.getDecoder().decode(p.get("file")));
            return reply(200, "", null);
        });
        s.routes.put("/api/vendor/vr/getGatewayDeviceVersion", p -> versions.containsKey(p.get("pid"))
                ? reply(200, "", map("uuid", p.get("uuid"), "pid", p.get("pid"),
                "serverVersion", versions.get(p.get("pid")), "productVersion", installed.getOrDefault(p.get("uuid"), "")))
                : reply(404, "无固件", null));
        // the app reports the version a node now runs
        s.routes.put("/api/vendor/vr/gatewayDeviceOperate", p -> {
            installed.put(p.get("uuid"), p.get("serverVersion"));
            return reply(200, "", null);
        });
        s.routes.put("/api/vendor/oss/downloadFirmware", p -> files.containsKey(p.get("productType"))
                ? files.get(p.get("productType")) : reply(404, "无固件", null));
    }
}
