/* Stand-in for Espressif BluFi (blufi.espressif), a BLE provisioning SDK not served by Maven Central: not rebuilt,
 * only the members this app calls. No device answers: the client records what it is asked to configure and post,
 * and a test plays the device by calling the registered callbacks (getLast().getBlufiCallback()...). */
package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import blufi.espressif.params.BlufiConfigureParams;

import java.util.ArrayList;
import java.util.List;

public class BlufiClient {
    private static BlufiClient last;
    private BluetoothGattCallback gattCallback;
    private BlufiCallback blufiCallback;
    private BlufiConfigureParams configured;
    private final List<byte[]> posted = new ArrayList<>();
    private boolean connected;

    public BlufiClient(Context context, BluetoothDevice device) {
        last = this;
    }

    public static BlufiClient getLast() {
        return last;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    public BlufiCallback getBlufiCallback() {
        return blufiCallback;
    }

    public BlufiConfigureParams getConfigured() {
        return configured;
    }

    public List<byte[]> getPosted() {
        return posted;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        blufiCallback = callback;
    }

    public void setGattWriteTimeout(long timeout) {
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
    }

    /**
     * Only sets a flag: no GATT connection is opened and no callback runs, unlike the real client,
     * which reports the connection through the GATT callback.
     */
    public void connect() {
        connected = true;
    }

    public void configure(BlufiConfigureParams params) {
        configured = params;
    }

    public void postCustomData(byte[] data) {
        posted.add(data);
    }

    public void close() {
    }
}
