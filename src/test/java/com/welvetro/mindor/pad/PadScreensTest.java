/*
 * Runs the pad login and pad home screens against a local back end, with App.backendOverride
 * pointing the app's requests at it. Each test first registers an account over OkGo and adds two
 * BPS001 devices to it. One test logs in by SMS code and builds the pad home from the intent the
 * login starts. The other saves the user directly and checks the switch path through MQTTService
 * and an MQTT broker. start must run before any screen is built, and stop clears the override.
 */
package com.welvetro.mindor.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.toast;
import static com.welvetro.mindor.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braderio.base.components.LoadingAniDialog;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.rairmmd.andmqtt.AndMqtt;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.UserWrapper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import cn.smssdk.SMSSDK;
import okhttp3.HttpUrl;

/**
 * The pad build: SplashActivity opens PadLoginActivity (or PadHomeActivity once logged in) only when
 * BuildConfig.APPLICATION_ID holds "com.welvetro.mindorpad"; this build is the phone one, so the
 * screens are started directly, with no extras, as that branch starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PadScreensTest {
    private static final String PHONE = "13800000009";
    /**
     * The nanoTime suffixes keep the device ids, and with them their MQTT topics, apart from those
     * of other runs on the same broker.
     */
    private final String lamp = "lamp" + System.nanoTime();
    private final String fan = "fan" + System.nanoTime();
    private BackendStandIn backend;
    private String userId;

    @Before
    public void start() throws Exception {
        // Sticky events left by an earlier test would otherwise be delivered to the screens built
        // here.
        EventBus.getDefault().removeAllStickyEvents();
        backend = new BackendStandIn().start();
        // Set before the first request, so the register call below already reaches the local back
        // end.
        App.backendOverride = HttpUrl.parse(backend.url());
        String body = OkGo.<String>post("https://api.example/api/user/register")
                .upJson("{\"phone\":\"" + PHONE + "\",\"password\":\"abc123\"}").execute().body().string();
        // The register response carries the new user's id. The devices are added under it, and the
        // login test compares the saved id against it.
        userId = new Gson().fromJson(body, UserWrapper.class).data.userId;
        // Both devices have isOn 0 and show 关闭 in the pad list, whatever their equipmentState, as
        // the login test asserts.
        backend.addDevice(userId, Map.of("equipmentId", lamp, "productId", "BPS001", "equipmentNote", "台灯",
                "equipmentRoom", "客厅", "equipmentState", "2", "isOn", "0"));
        backend.addDevice(userId, Map.of("equipmentId", fan, "productId", "BPS001",
                "equipmentNote", "风扇", "equipmentRoom", "卧室", "equipmentState", "1", "isOn", "0"));
    }

    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    private static String tip(RecyclerView list, int position) {
        View card = row(list, position);
        // A row reads as name:tip, for example 台灯:关闭|客厅 for the first seeded device.
        return ((TextView) card.findViewById(R.id.tv_name)).getText() + ":" + ((TextView) card.findViewById(R.id.tvTip)).getText();
    }

    private static RecyclerView deviceList(PadHomeActivity home) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        // The adapter is filled only after the device request returns, so this waits for both rows
        // and not just for an adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return list;
    }

    @Test // a short phone number and a wrong code, both refused; LoadingAniDialog while the code is checked
    public void padLoginBySmsCodeOpensThePadHomeWithTheAccountsDevices() throws Exception {
        PadLoginActivity login = Robolectric.buildActivity(PadLoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
        ((EditText) login.findViewById(R.id.etPhone)).setText("1380000000");
        // A ten-digit number is refused with please_input_correct_phone. The code row appears only
        // after a valid number is sent.
        login.findViewById(R.id.tvSend).performClick();
        waitFor(() -> login.getString(R.string.please_input_correct_phone).equals(toast()));
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        login.findViewById(R.id.tvSend).performClick();
        waitFor(() -> login.findViewById(R.id.rlCode).getVisibility() == View.VISIBLE);

        // With 5678 expected, the 1234 entered first must be refused with sms_code_error.
        SMSSDK.setExpectedCode("5678");
        ((EditText) login.findViewById(R.id.etCode)).setText("1234");
        login.findViewById(R.id.btnNext).performClick();
        // The loading dialog is added by the click itself, before any idling. It must be gone
        // again before the error toast is checked.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("aniDialog") instanceof LoadingAniDialog);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("aniDialog") == null);
        waitFor(() -> login.getString(R.string.sms_code_error).equals(toast()));
        ((EditText) login.findViewById(R.id.etCode)).setText("5678");
        login.findViewById(R.id.btnNext).performClick();
        // A correct code finishes the login screen and leaves the registered user's id in
        // UserZone.
        waitFor(login::isFinishing);
        assertEquals(userId, UserZone.INSTANCE.getUserId(login));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PadHomeActivity.class.getName(), next.getComponent().getClassName());
        // The pad home is built from the very intent the login started.
        RecyclerView list = deviceList(Robolectric.buildActivity(PadHomeActivity.class, next).setup().get());
        assertEquals("台灯:关闭|客厅", tip(list, 0));
        assertEquals("风扇:关闭|卧室", tip(list, 1));
    }

    @Test // a tap goes to one device over the broker, the other's report comes back to the list
    public void padHomeSwitchesADeviceAndShowsItsReportThroughMqttService() throws Exception {
        // The user is saved directly rather than logged in, so MQTTService finds an account when
        // it is created.
        login(userId);
        Robolectric.buildService(MQTTService.class).create();
        waitFor(() -> AndMqtt.getInstance().isConnect());
        // A second paho client plays the device. It uses the mqtt.server system property or the
        // local host, on port 1883, with a unique client id.
        MqttClient device = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883",
                "pad" + System.nanoTime(), new MemoryPersistence());
        device.connect();
        List<String> commands = Collections.synchronizedList(new ArrayList<>());
        // Commands for the lamp arrive on its C1 topic on paho's own thread, so the list is
        // synchronized.
        device.subscribe("/BPS001/" + lamp + "/C1/", (t, m) -> commands.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        RecyclerView list = deviceList(Robolectric.buildActivity(PadHomeActivity.class).setup().get());

        // Row 0 is the lamp; its switch must publish WY+SWITCH=1 to the lamp's topic.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSwitch).performClick();
        waitFor(() -> commands.contains("WY+SWITCH=1"));
        // the service subscribes the devices' report topics once the list is loaded: report until one lands
        waitFor(() -> {
            try {
                // +SW:1 on the fan's D1 topic should turn row 1 to 开启. It is sent with QoS 0 and
                // no retain, so a report published before the service subscribes is lost, and the
                // loop sends it again.
                device.publish("/BPS001/" + fan + "/D1/", "+SW:1".getBytes(StandardCharsets.UTF_8), 0, false);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return tip(list, 1).equals("风扇:开启|卧室");
        });
        device.disconnect();
    }

    /**
     * Stores a UserInfo carrying only the id, in the same UserZone store the SMS login test reads
     * back with getUserId.
     */
    private static void login(String userId) {
        com.welvetro.mindor.entity.UserInfo user = new com.welvetro.mindor.entity.UserInfo();
        user.userId = userId;
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
    }
}
