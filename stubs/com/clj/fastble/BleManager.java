/* Stand-in for FastBle (com.clj.fastble), a BLE device SDK not served by Maven Central: not rebuilt, only the members
 * this app calls. Scans find only devices fed with addFakeDevice; writes are recorded for tests, which answer through
 * setReadValue and deliverNotification. Callbacks run on the main thread. */
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    public static class Write {
        public final String mac;
        public final byte[] data;

        Write(String mac, byte[] data) {
            this.mac = mac;
            this.data = data;
        }
    }

    private static final BleManager INSTANCE = new BleManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BleDevice> fed = new ArrayList<>();
    private final List<BleDevice> connected = new ArrayList<>();
    private final Map<String, BleGattCallback> gattCallbacks = new HashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final Map<String, byte[]> readValues = new HashMap<>();
    private final List<Write> writes = new ArrayList<>();
    private BleScanState scanState = BleScanState.STATE_IDLE;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void addFakeDevice(BleDevice device) {
        fed.add(device);
    }

    public List<Write> getWrites() {
        return writes;
    }

    public void setReadValue(String mac, String service, String characteristic, byte[] value) {
        readValues.put(key(mac, service, characteristic), value);
    }

    public void deliverNotification(String mac, String service, String characteristic, byte[] data) {
        BleNotifyCallback callback = notifyCallbacks.get(key(mac, service, characteristic));
        if (callback != null) main.post(() -> callback.onCharacteristicChanged(data));
    }

    private static String key(String mac, String service, String characteristic) {
        return mac + "/" + service + "/" + characteristic;
    }

    private static String mac(BleDevice device) {
        return device == null ? null : device.getMac();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Ignores the config; FastBle filters scans by the names, MACs and service UUIDs it holds and
     * ends them after its timeout.
     */
    public void initScanRule(BleScanRuleConfig config) {
    }

    public void scan(BleScanCallback callback) {
        scanState = BleScanState.STATE_SCANNING;
        List<BleDevice> found = new ArrayList<>(fed);
        // Once cancelScan has run, the remaining devices skip onScanning, but onScanFinished still
        // gets the whole list; FastBle hands it only the devices found before the stop.
        main.post(() -> {
            callback.onScanStarted(true);
            for (BleDevice device : found) {
                if (scanState == BleScanState.STATE_SCANNING) callback.onScanning(device);
            }
            scanState = BleScanState.STATE_IDLE;
            callback.onScanFinished(found);
        });
    }

    public void cancelScan() {
        scanState = BleScanState.STATE_IDLE;
    }

    public void connect(String mac, BleGattCallback callback) {
        BleDevice device = null;
        for (BleDevice d : fed) if (d.getMac().equals(mac)) device = d;
        connect(device, callback);
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        main.post(() -> {
            callback.onStartConnect();
            if (device == null || !fed.contains(device)) {
                callback.onConnectFail(device, new BleException("no such device"));
                return;
            }
            if (!connected.contains(device)) connected.add(device);
            gattCallbacks.put(device.getMac(), callback);
            // Passes a null BluetoothGatt and status 0 where FastBle passes the live gatt.
            callback.onConnectSuccess(device, null, 0);
        });
    }

    public List<BleDevice> getAllConnectedDevice() {
        return connected;
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        // Always reports the requested MTU; FastBle reports the size the device agreed to, or
        // calls onSetMTUFailure.
        main.post(() -> callback.onMtuChanged(mtu));
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        notifyCallbacks.put(key(mac(device), service, characteristic), callback);
        main.post(() -> {
            if (connected.contains(device)) callback.onNotifySuccess();
            else callback.onNotifyFailure(new BleException("not connected"));
        });
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        notifyCallbacks.remove(key(mac(device), service, characteristic));
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        writes.add(new Write(mac(device), data));
        main.post(() -> {
            // Reports a single packet of one holding all the data; FastBle by default splits data
            // longer than 20 bytes into packets and calls onWriteSuccess once per packet.
            if (connected.contains(device)) callback.onWriteSuccess(1, 1, data);
            else callback.onWriteFailure(new BleException("not connected"));
        });
    }

    public void read(BleDevice device, String service, String characteristic, BleReadCallback callback) {
        byte[] value = readValues.get(key(mac(device), service, characteristic));
        main.post(() -> {
            if (connected.contains(device) && value != null) callback.onReadSuccess(value);
            else callback.onReadFailure(new BleException("no value"));
        });
    }

    public void removeConnectGattCallback(BleDevice device) {
        gattCallbacks.remove(mac(device));
    }

    public void disconnectAllDevice() {
        for (BleDevice device : connected) {
            main.post(() -> {
                BleGattCallback callback = gattCallbacks.remove(device.getMac());
                if (callback != null) callback.onDisConnected(true, device, null, 0);
            });
        }
        connected.clear();
    }
}
