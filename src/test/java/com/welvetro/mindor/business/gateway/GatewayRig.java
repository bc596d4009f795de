package com.welvetro.mindor.business.gateway;

import com.braderio.utils.HttpUtils;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.GateWayDevice;
import com.welvetro.mindor.entity.UserInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** A logged-in user, the back-end stand-in, the app's MQTT service on the real broker, and a
 *  client in the gateway's place: it records the commands sent to "/GWD001/<id>/C1/" and reports
 *  on "/GWD001/<id>/D1/". */
public final class GatewayRig {
    /**
     * Every seeded row and request uses this account id, and UserZone saves it as the logged-in
     * user so the app's own calls carry it too.
     */
    public static final String USER = "200001";
    public final BackendStandIn backend;
    /**
     * The paho callback thread appends while the test thread polls it through waitFor, so the list
     * must tolerate concurrent reads and writes.
     */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final MqttClient gateway;
    private final ServiceController<MQTTService> mqtt;

    public GatewayRig() throws Exception {
        backend = new BackendStandIn().start();
        // Set before the user is saved and the service is created, so the app's first requests
        // already go to this back end; close() resets it to null.
        App.backendOverride = HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
        // The port is always appended, so mqtt.server must be given without one. The nanoTime
        // suffix keeps client ids distinct, since a broker drops an older session that shares a
        // client id.
        gateway = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883", "gw" + System.nanoTime(), new MemoryPersistence());
        gateway.connect();
        // "+" matches any single gateway id; each entry is stored as "topic payload", which is the
        // form the tests compare against.
        gateway.subscribe("/GWD001/+/C1/", (t, m) -> commands.add(t + " " + new String(m.getPayload())));
        mqtt = Robolectric.buildService(MQTTService.class).create();
        // Blocks until the app's client is connected, so a test's first tap is not lost before the
        // subscription exists.
        Ui.waitFor(() -> com.rairmmd.andmqtt.AndMqtt.getInstance().isConnect());
    }

    /** Seeds a gateway on the user's account, online when state is "2". */
    public void gateway(String id, String name, String state) {
        backend.addDevice(USER, Map.of("productId", "GWD001", "equipmentId", id, "equipmentName", name,
                "equipmentState", state, "share", 0, "ivIndex", "00 00 00 00", "netkey", "NK", "appkey", "AK"));
    }

    /** Seeds a mesh sub-device of a gateway. */
    public void sub(String gateway, String pid, String name, String unicast, int state) {
        Object[] kv = {"id", gateway + unicast, "pid", pid, "name", name, "unicast", unicast, "mac", "m" + unicast,
                "uuid", "u" + unicast, "gateway", gateway, "elements", unicast, "isOnline", 1, "productId", "GWD001",
                "room", "客厅", "elementCount", GateWayDevice.getElementCount(pid), "state", state};
        Map<String, Object> d = new LinkedHashMap<>();
        // Thirteen pairs is more than Map.of accepts, so the flat key/value array is folded into a
        // map; the id joins gateway and unicast, e.g. "G1" + "02 01" gives "G102 01".
        for (int i = 0; i < kv.length; i += 2) d.put((String) kv[i], kv[i + 1]);
        backend.addDevice("gw:" + gateway, d);
    }

    /** The gateway reports a mesh message, as the hardware does. */
    public void report(String gatewayId, String message) throws Exception {
        // QoS 0 and not retained, so only subscribers connected at this moment receive it.
        gateway.publish("/GWD001/" + gatewayId + "/D1/", message.getBytes(), 0, false);
    }

    /** A sensor trigger as the back end records it from the gateway's reports. */
    public void record(String gateway, String unicast, String content, String createTime) {
        backend.addDevice("gwrec:" + gateway, Map.of("unicast", unicast, "content", content, "gateway", gateway,
                "state", 1, "createTime", createTime));
    }

    /** A voice type the back end offers, with the mesh group a button named after it joins ("0n C0"). */
    public void voiceType(int id, String name) {
        // Two uppercase hex digits, e.g. id 1 gives "01 C0" and id 10 gives "0A C0".
        backend.addDevice("voicetypes", Map.of("id", id, "typeName", name, "typeGroupUnicast", String.format("%02X C0", id)));
    }

    /** The back end's note of a paster on the gateway: its keys (powerItems) and the elements each key switches (nodes), as JSON text. */
    public void paper(String gateway, String unicast, String powerItems, String nodes) {
        backend.addDevice("gwpaper:" + gateway, Map.of("gateway", gateway, "unicast", unicast, "powerItems", powerItems, "nodes", nodes));
    }

    /** A room the user made on the account. */
    public void room(String name) throws Exception {
        OkGo.<String>post("https://api.example/api/room/add").upJson("{\"userId\":\"" + USER + "\",\"roomName\":\"" + name + "\"}")
                .execute().close();
    }

    public String get(String path) {
        return HttpUtils.doGet("https://api.example/" + path);
    }

    public void close() throws Exception {
        // The app's service goes first, then the gateway client. Sticky events are cleared so the
        // next test does not receive this one's, and the override is dropped before the back end
        // stops.
        mqtt.destroy();
        gateway.disconnect();
        gateway.close();
        EventBus.getDefault().removeAllStickyEvents();
        App.backendOverride = null;
        backend.stop();
    }
}
