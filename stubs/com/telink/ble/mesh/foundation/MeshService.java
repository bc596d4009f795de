/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation;

import android.content.Context;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * No radio: keeps what the app hands it (network, sent messages, removed nodes, OTA requests)
 * for a test or run to read, and delivers to the app's handler only the events fed to dispatchEvent.
 */
public class MeshService {
    private static final MeshService INSTANCE = new MeshService();

    private EventHandler eventHandler;
    private MeshConfiguration configuration;
    private boolean connecting;
    private boolean scanning;
    private int directConnectedNodeAddress;
    private boolean onlineStatus;
    private final List<MeshMessage> sentMessages = new ArrayList<>();
    private final List<Integer> removedDevices = new ArrayList<>();
    private final List<GattOtaParameters> otaRequests = new ArrayList<>();

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void clear() {
        connecting = false;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
    }

    public MeshConfiguration getMeshConfiguration() {
        return configuration;
    }

    public void checkBluetoothState() {
    }

    public void autoConnect(AutoConnectParameters parameters) {
        connecting = true;
    }

    public void idle(boolean disconnect) {
        connecting = false;
    }

    /** Looks for unprovisioned devices; what it finds is fed through dispatchEvent. */
    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public synchronized boolean sendMeshMessage(MeshMessage message) {
        sentMessages.add(message);
        return configuration != null;
    }

    public synchronized List<MeshMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public boolean removeDevice(int meshAddress) {
        removedDevices.add(meshAddress);
        return true;
    }

    public List<Integer> getRemovedDevices() {
        return removedDevices;
    }

    public void startGattOta(GattOtaParameters parameters) {
        otaRequests.add(parameters);
    }

    public List<GattOtaParameters> getOtaRequests() {
        return otaRequests;
    }

    public int getDirectConnectedNodeAddress() {
        return directConnectedNodeAddress;
    }

    public void setDirectConnectedNodeAddress(int address) {
        directConnectedNodeAddress = address;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /** Feeds an event as if the radio had raised it; it reaches the handler given to init. */
    public void dispatchEvent(Event<String> event) {
        if (eventHandler != null) eventHandler.onEventHandle(event);
    }
}
