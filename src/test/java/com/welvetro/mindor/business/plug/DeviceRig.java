package com.welvetro.mindor.business.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.rairmmd.andmqtt.AndMqtt;
import com.welvetro.mindor.R;
import com.welvetro.mindor.App;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ListDevice;
import com.welvetro.mindor.entity.UserInfo;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/**
 * A logged-in user, the back-end stand-in and the app's MQTTService on the local broker, with a
 * client playing the devices: it publishes on their D1 topics and records what reaches C1. A JUnit rule.
 */
public final class DeviceRig extends ExternalResource {
    public static final String USER = "100001";
    public Context app;
    public BackendStandIn backend;
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** More fields the back end holds for a device (curtain type, log, paster elements). */
    public final Map<Device, Map<String, Object>> extras = new HashMap<>();
    private MqttClient hardware;
    /** The last screen opened, to pause and resume it as returning to it does. */
    public ActivityController<? extends Activity> opened;

    @Override
    protected void before() throws Exception {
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
        Device d = new Device(productId, "e" + System.nanoTime());
        d.userId = USER;
        d.equipmentNote = note;
        d.equipmentRoom = "客厅";
        d.equipmentState = online ? "2" : "1";
        return d;
    }

    /** Seeds the devices on the back end, starts MQTTService and hands it the list as MainFragment does. */
    public void connect(Device... devices) throws Exception {
        for (Device d : devices) {
            Map<String, Object> held = new HashMap<>(extras.getOrDefault(d, Map.of()));
            held.putAll(Map.of("productId", d.productId, "equipmentId", d.equipmentId,
                    "equipmentNote", d.equipmentNote, "equipmentRoom", d.equipmentRoom, "equipmentState", d.equipmentState, "userId", USER));
            backend.addDevice(USER, held);
        }
        Robolectric.buildService(MQTTService.class).create();
        await(() -> AndMqtt.getInstance().isConnect());
        EventBus.getDefault().post(new ListDevice(new LinkedList<>(Arrays.asList(devices))));
        hardware = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883",
                "rig" + System.nanoTime(), new MemoryPersistence());
        hardware.connect();
        for (Device d : devices)
            hardware.subscribe("/" + d.productId + "/" + d.equipmentId + "/C1/", (t, m) ->
                    commands.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        idle(500);
    }

    /** The device reports on its D1 topic; the app's service receives it through the broker. */
    public void report(Device d, String message) throws Exception {
        hardware.publish("/" + d.productId + "/" + d.equipmentId + "/D1/", message.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    /** Opens the device's screen the way the device list does, with what it posts and passes. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> screen, Device d) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UserZone.INSTANCE.startDeviceDetail(list, d);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        opened = Robolectric.buildActivity(screen, next).setup();
        return (T) opened.get();
    }

    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    public void awaitCommand(String command) throws InterruptedException {
        await(() -> commands.contains(command));
    }

    /** The list's row as it is drawn now. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The title bar a TitleBarActivity shows. */
    public static CommonTitleBar titleBar(Activity screen) {
        List<View> todo = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (v instanceof CommonTitleBar) return (CommonTitleBar) v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no title bar");
    }

    /** Turns the shown time picker's wheels and presses its submit button. */
    public static void pickTime(Activity screen, int hour, int minute) {
        ((WheelView) screen.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) screen.findViewById(R.id.min)).setCurrentItem(minute);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** Waits and lets the main thread's clock follow, so delayed posts come due as they would. */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Override
    protected void after() {
        App.backendOverride = null;
        backend.stop();
        try {
            if (hardware != null) hardware.disconnect();
        } catch (Exception ignored) {
        }
        EventBus.getDefault().removeAllStickyEvents();
    }
}
