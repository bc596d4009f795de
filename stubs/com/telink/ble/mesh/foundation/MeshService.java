/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation;

import android.content.Context;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * No radio: keeps what the app hands it (network, sent messages, OTA requests) for a test or run
 * to read, and delivers to the app's handler only the events fed to dispatchEvent.
 */
public class MeshService {
    private static final MeshService INSTANCE = new MeshService();

    private EventHandler eventHandler;
    private MeshConfiguration configuration;
    private final List<MeshMessage> sentMessages = new ArrayList<>();
    private final List<GattOtaParameters> otaRequests = new ArrayList<>();

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void clear() {
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
    }

    public void checkBluetoothState() {
    }

    public void autoConnect(AutoConnectParameters parameters) {
    }

    public void idle(boolean disconnect) {
    }

    /** Looks for unprovisioned devices; what it finds is fed through dispatchEvent. */
    public void startScan() {
    }

    public void stopScan() {
    }

    /**
     * Nothing is transmitted. The message is only recorded, and true means just that a network was
     * set up.
     */
    public synchronized boolean sendMeshMessage(MeshMessage message) {
        sentMessages.add(message);
        return configuration != null;
    }

    public synchronized List<MeshMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public boolean removeDevice(int meshAddress) {
        return true;
    }

    public void startGattOta(GattOtaParameters parameters) {
        otaRequests.add(parameters);
    }

    public List<GattOtaParameters> getOtaRequests() {
        return otaRequests;
    }

    /** No radio, so no node is connected directly. */
    public int getDirectConnectedNodeAddress() {
        return 0;
    }

    /** No radio, so no node sends online status. */
    public boolean getOnlineStatus() {
        return false;
    }

    /** Feeds an event as if the radio had raised it; it reaches the handler given to init. */
    public void dispatchEvent(Event<String> event) {
        if (eventHandler != null) eventHandler.onEventHandle(event);
    }
}
