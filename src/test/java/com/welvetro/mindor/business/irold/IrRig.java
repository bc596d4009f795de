package com.welvetro.mindor.business.irold;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rairmmd.andmqtt.AndMqtt;
import com.welvetro.mindor.App;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ListDevice;
import com.welvetro.mindor.entity.UserInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A logged-in user with IR hubs on the back-end stand-in; the hubs answer on the local broker. */
public final class IrRig {
    public static final String USER = "100001";
    public final Context app = RuntimeEnvironment.getApplication();
    public final BackendStandIn backend;
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public final Device hub = hub("客厅红外"), hub2 = hub("卧室红外");
    private MqttClient hardware;

    public IrRig() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        backend = new BackendStandIn().start();
        App.backendOverride = okhttp3.HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        UserZone.INSTANCE.save(app, user);
        for (String room : new String[]{"客厅", "卧室"}) call("api/room/add", "userId", USER, "roomName", room);
        for (Device d : new Device[]{hub, hub2})
            backend.addDevice(USER, Map.of("productId", d.productId, "equipmentId", d.equipmentId,
                    "equipmentNote", d.equipmentNote, "equipmentState", d.equipmentState, "equipmentRoom", d.equipmentRoom, "userId", USER));
    }

    private static Device hub(String note) {
        Device d = new Device("XPS004", "ir" + System.nanoTime());
        d.userId = USER;
        d.equipmentNote = note;
        d.equipmentState = "2";
        d.equipmentRoom = "客厅";
        return d;
    }

    /** Starts MQTTService with the device list, as the home screen does, and plays the first hub on the broker. */
    public void connect() throws Exception {
        Robolectric.buildService(MQTTService.class).create();
        await(() -> AndMqtt.getInstance().isConnect());
        EventBus.getDefault().post(new ListDevice(new LinkedList<>(List.of(hub))));
        hardware = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883",
                "ir" + System.nanoTime(), new MemoryPersistence());
        hardware.connect();
        hardware.subscribe("/" + hub.productId + "/" + hub.equipmentId + "/C1/", (t, m) ->
                commands.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        idle(500);
    }

    public void report(String message) throws Exception {
        hardware.publish("/" + hub.productId + "/" + hub.equipmentId + "/D1/", message.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    /** A request to the back end as the app makes it (form fields), answered as JSON. */
    public JsonObject call(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(backend.url() + path).post(form.build()).build();
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }

    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** The screen the given one started, built with the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " but got " + intent,
                intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void clickItem(View list, int position) throws InterruptedException {
        idle(0);
        RecyclerView rv = (RecyclerView) list;
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /** The view of the dialog last shown on the activity. */
    public static View dialog(FragmentActivity on) {
        List<Fragment> shown = on.getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).requireView();
    }

    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() throws Exception {
        App.backendOverride = null;
        backend.stop();
        if (hardware != null) hardware.disconnect();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
