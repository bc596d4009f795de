/* Stand-in for Espressif BluFi (blufi.espressif), a BLE provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import java.util.List;

public abstract class BlufiCallback {
    public static final int STATUS_SUCCESS = 0;

    /**
     * Every callback here is abstract, so a subclass must override all nine; in the Espressif
     * library these methods have empty bodies and a subclass overrides only those it needs.
     */
    public abstract void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                                        BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar);

    public abstract void onNegotiateSecurityResult(BlufiClient client, int status);

    public abstract void onPostConfigureParams(BlufiClient client, int status);

    public abstract void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response);

    public abstract void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results);

    public abstract void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response);

    public abstract void onPostCustomDataResult(BlufiClient client, int status, byte[] data);

    public abstract void onReceiveCustomData(BlufiClient client, int status, byte[] data);

    public abstract void onError(BlufiClient client, int errCode);
}
