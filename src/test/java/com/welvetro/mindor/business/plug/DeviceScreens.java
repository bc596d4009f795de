package com.welvetro.mindor.business.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;


import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.rairmmd.andmqtt.AndMqtt;
import com.welvetro.mindor.App;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ListDevice;
import com.welvetro.mindor.entity.UserInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** Test support for the device screens: a logged-in user, the back end, the broker, and opening a device as the list does. */
public final class DeviceScreens {
    public static final String USER = "100001";
    public final BackendStandIn backend;
    /** Messages seen on the broker by the device side, as "topic payload". */
    public final List<String> deviceSide = Collections.synchronizedList(new ArrayList<>());
    private MqttClient device;
    private ServiceController<MQTTService> mqtt;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public DeviceScreens() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        UserZone.INSTANCE.save(app(), user);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Device device(String productId, String equipmentId, String note, boolean online) {
        Device d = new Device();
        d.userId = USER;
        d.productId = productId;
        d.equipmentId = equipmentId;
        d.equipmentNote = note;
        d.equipmentState = online ? "2" : "1";
        d.isOn = "0";
        return d;
    }

    /** The record the back end holds for a device, plus extra fields (readings it was sent). */
    public void seed(Device d, Object... extra) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("userId", d.userId);
        m.put("productId", d.productId);
        m.put("equipmentId", d.equipmentId);
        m.put("equipmentNote", d.equipmentNote);
        m.put("equipmentState", d.equipmentState);
        for (int i = 0; i < extra.length; i += 2) m.put((String) extra[i], extra[i + 1]);
        backend.addDevice(USER, m);
    }

    /** Starts the MQTT service as the home does, hands it the device list and listens on the devices' C1 topics. */
    public void connectMqtt(Device... devices) throws Exception {
        mqtt = Robolectric.buildService(MQTTService.class).create();
        waitFor(() -> AndMqtt.getInstance().isConnect());
        EventBus.getDefault().post(new ListDevice(new LinkedList<>(List.of(devices))));
        device = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883",
                "device" + System.nanoTime(), new MemoryPersistence());
        device.connect();
        for (Device d : devices)
            device.subscribe(String.format("/%s/%s/C1/", d.productId, d.equipmentId),
                    (t, m) -> deviceSide.add(t + " " + new String(m.getPayload(), StandardCharsets.UTF_8)));
        idle(300);
    }

    /** The device reports on its D1 topic. */
    public void report(Device d, String payload) throws MqttException {
        device.publish(String.format("/%s/%s/D1/", d.productId, d.equipmentId), payload.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    public void awaitDeviceSide(String topicAndPayload) {
        waitFor(() -> deviceSide.contains(topicAndPayload));
    }

    /** Opens the device's screen the way the device list does; returns the intent it started. */
    public static Intent open(Device d) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get(); // stands for the home's device list
        UserZone.INSTANCE.startDeviceDetail(list, d);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Bluetooth on, its permissions granted, and a device in range that scans find. */
    public static BleDevice bleInRange(String name, String mac) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice radio = adapter.getRemoteDevice(mac);
        shadowOf(radio).setName(name);
        BleDevice ble = new BleDevice(radio);
        BleManager.getInstance().addFakeDevice(ble);
        return ble;
    }

    /** What was written over BLE to the device with this address, as text. */
    public static List<String> bleWrites(String mac) {
        List<String> out = new ArrayList<>();
        for (BleManager.Write w : BleManager.getInstance().getWrites())
            if (mac.equals(w.mac)) out.add(new String(w.data, StandardCharsets.UTF_8));
        return out;
    }

    /** Starts a screen with the intent its caller sent; it is closed again with the others at the end. */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen comes back to the front, as when the one it opened finishes. */
    public void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> c : screens) if (c.get() == screen) c.pause().resume();
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) idle(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void close() throws Exception {
        App.backendOverride = null;
        backend.stop();
        if (device != null) device.disconnectForcibly();
        for (ActivityController<? extends Activity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        if (mqtt != null) mqtt.destroy();
        BleManager.getInstance().disconnectAllDevice(); // as the BLE screens do when they close
        idle(0);
    }
}
