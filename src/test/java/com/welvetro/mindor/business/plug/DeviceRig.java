package com.welvetro.mindor.business.plug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.rairmmd.andmqtt.AndMqtt;
import com.welvetro.mindor.App;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ListDevice;
import com.welvetro.mindor.entity.UserInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/**
 * A logged-in user, the back-end stand-in and the app's MQTTService on the local broker, with a
 * client playing the devices: it publishes on their D1 topics and records what reaches C1; BLE
 * devices in range of the FastBle stand-in. A JUnit rule.
 */
public final class DeviceRig extends ExternalResource {
    public static final String USER = "100001";
    public Application app;
    public BackendStandIn backend;
    /** Commands that reached the devices, as "topic payload". */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** More fields the back end holds for a device (readings, curtain type, log, paster elements). */
    public final Map<Device, Map<String, Object>> extras = new HashMap<>();
    private MqttClient hardware;
    private ServiceController<MQTTService> mqtt;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // A sticky device or mode that one test posts must not reach the next test's screens.
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        UserZone.INSTANCE.save(app, user);
    }

    /** A device as the list loads it; a fresh equipmentId so parallel runs on the broker never meet. */
    public static Device device(String productId, String note, boolean online) {
        // equipmentState "2" marks the device online and "1" offline.
        Device d = new Device(productId, "e" + System.nanoTime());
        d.userId = USER;
        d.equipmentNote = note;
        d.equipmentRoom = "客厅";
        d.equipmentState = online ? "2" : "1";
        return d;
    }

    /** The devices on the back end, with their extras. */
    public void seed(Device... devices) {
        for (Device d : devices) {
            // Copied because extras often come as immutable maps. The standard fields go in last
            // and win over extras with the same key.
            Map<String, Object> held = new HashMap<>(extras.getOrDefault(d, Map.of()));
            held.putAll(Map.of("productId", d.productId, "equipmentId", d.equipmentId,
                    "equipmentNote", d.equipmentNote, "equipmentRoom", d.equipmentRoom, "equipmentState", d.equipmentState, "userId", USER));
            backend.addDevice(USER, held);
        }
    }

    /** Seeds the devices, starts MQTTService and hands it the list as MainFragment does. */
    public void connect(Device... devices) throws Exception {
        seed(devices);
        // The list is posted without stickiness, so the service must be created and connected
        // first or it never receives it.
        mqtt = Robolectric.buildService(MQTTService.class).create();
        Ui.waitFor(() -> AndMqtt.getInstance().isConnect());
        EventBus.getDefault().post(new ListDevice(new LinkedList<>(Arrays.asList(devices))));
        // The broker host comes from the mqtt.server system property, with port 1883 added. A
        // unique client id keeps parallel runs from displacing each other.
        hardware = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883",
                "rig" + System.nanoTime(), new MemoryPersistence());
        hardware.connect();
        // One subscription per device. The callback runs on the MQTT client's thread while tests
        // poll commands from theirs, which the copy-on-write list allows.
        for (Device d : devices)
            hardware.subscribe(topic(d, "C1"), (t, m) -> commands.add(t + " " + new String(m.getPayload(), StandardCharsets.UTF_8)));
        Ui.idle(500);
    }

    public static String topic(Device d, String channel) {
        // For example "/ZWT002/e123/C1/", with slashes at both ends.
        return "/" + d.productId + "/" + d.equipmentId + "/" + channel + "/";
    }

    /** The device reports on its D1 topic; the app's service receives it through the broker. */
    public void report(Device d, String message) throws Exception {
        // QoS 0 and not retained, so a report sent before the app subscribes is lost, not
        // replayed.
        hardware.publish(topic(d, "D1"), message.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    public void awaitCommand(Device d, String command) {
        // Needs an exact match of topic and payload, and waits while the commands list fills.
        Ui.waitFor(() -> commands.contains(topic(d, "C1") + " " + command));
    }

    /** Opens the device's screen the way the device list does, with what it posts and passes. */
    public <T extends Activity> T open(Class<T> screen, Device d) {
        // A bare activity acts as the device list. startDeviceDetail chooses the screen, and
        // start() checks it is the expected one.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UserZone.INSTANCE.startDeviceDetail(list, d);
        return start(screen, shadowOf(list).getNextStartedActivity());
    }

    /** Starts a screen with the intent its caller sent; it is closed again with the others at the end. */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Kept so after() can destroy it.
        screens.add(c);
        return c.get();
    }

    /** The screen comes back to the front, as when the one it opened finishes. */
    public void returnTo(Activity screen) {
        // Only screens opened through start() are found; pausing and then resuming replays the
        // return to the front.
        for (ActivityController<? extends Activity> c : screens) if (c.get() == screen) c.pause().resume();
    }

    /** Bluetooth on, its permissions granted, and a device in range that scans find. */
    public static void bleInRange(String name, String mac) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // getRemoteDevice needs a valid MAC address and rejects any other string.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice radio = adapter.getRemoteDevice(mac);
        shadowOf(radio).setName(name);
        BleManager.getInstance().addFakeDevice(new BleDevice(radio));
    }

    /** What was written over BLE to the device with this address, as text. */
    public static List<String> bleWrites(String mac) {
        List<String> out = new ArrayList<>();
        // All recorded writes, kept only for this address and decoded as UTF-8.
        for (BleManager.Write w : BleManager.getInstance().getWrites())
            if (mac.equals(w.mac)) out.add(new String(w.data, StandardCharsets.UTF_8));
        return out;
    }

    @Override
    protected void after() {
        App.backendOverride = null;
        backend.stop();
        // A failed disconnect is ignored so the rest of teardown still runs.
        try {
            if (hardware != null) hardware.disconnectForcibly();
        } catch (Exception ignored) {
        }
        // Screens a test has already closed are skipped; the rest are taken down before the
        // service they talk to.
        for (ActivityController<? extends Activity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        if (mqtt != null) mqtt.destroy();
        BleManager.getInstance().disconnectAllDevice(); // as the BLE screens do when they close
        Ui.idle(0);
        // Cleared last, after the screens and the service are gone.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
