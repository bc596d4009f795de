/* Stand-in for Espressif BluFi (blufi.espressif), a BLE provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package blufi.espressif.response;

/** Only the station-mode fields are kept; the soft-AP getters report nothing. */
public class BlufiStatusResponse {
    private final int opMode;
    private final int staConnectionStatus;
    private final String staSSID;
    private final String staBSSID;

    public BlufiStatusResponse(int opMode, int staConnectionStatus, String staSSID, String staBSSID) {
        this.opMode = opMode;
        this.staConnectionStatus = staConnectionStatus;
        this.staSSID = staSSID;
        this.staBSSID = staBSSID;
    }

    public int getOpMode() {
        return opMode;
    }

    public int getStaConnectionStatus() {
        return staConnectionStatus;
    }

    public String getStaSSID() {
        return staSSID;
    }

    public String getStaBSSID() {
        return staBSSID;
    }

    public String getSoftAPSSID() {
        return null;
    }

    public int getSoftAPChannel() {
        return 0;
    }

    public int getSoftAPSecurity() {
        return 0;
    }

    public int getSoftAPMaxConnectionCount() {
        return 0;
    }

    public int getSoftAPConnectionCount() {
        return 0;
    }

    public String generateValidInfo() {
        return "opMode=" + opMode + ", staConnectionStatus=" + staConnectionStatus + ", ssid=" + staSSID + ", bssid=" + staBSSID;
    }
}
