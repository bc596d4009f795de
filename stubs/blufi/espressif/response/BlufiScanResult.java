/* Stand-in for Espressif BluFi (blufi.espressif), a BLE provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package blufi.espressif.response;

public class BlufiScanResult {
}
