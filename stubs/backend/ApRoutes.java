/* What the Wi-Fi set-up screens reach once the phone is back on the home network: the home page they
 * fetch to see that the internet answers again. */
package backend;

final class ApRoutes {
    static void add(BackendStandIn s) {
        s.routes.put("/", p -> BackendStandIn.reply(200, "", null));
    }
}
