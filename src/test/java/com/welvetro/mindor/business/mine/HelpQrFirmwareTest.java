package com.welvetro.mindor.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.rairmmd.andmqtt.AndMqtt;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.Screens;
import com.welvetro.mindor.business.mine.help.HelpActivity;
import com.welvetro.mindor.business.mine.help.HelpAskActivity;
import com.welvetro.mindor.business.mine.help.HelpListActivity;
import com.welvetro.mindor.business.mine.help.HelpSearchActivity;
import com.welvetro.mindor.business.mine.help.HelpWebActivity;
import com.welvetro.mindor.business.mine.help.MyAskActivity;
import com.welvetro.mindor.business.mine.help.MyAskDetailActivity;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.business.widget.TipBtnDialog;
import com.welvetro.mindor.business.widget.UpdateSuccessDialog;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ListDevice;
import com.welvetro.mindor.share.PlugUpdateNewActivity;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Help and feedback, the QR scanner and the firmware update of Wi-Fi plugs, as a logged-in user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HelpQrFirmwareTest {
    /**
     * User id every test runs as; the firmware tests also add the account's devices under this
     * key.
     */
    private static final String USER = "100001";
    /**
     * Recreated in start for each test, so stop must run after each one to stop it.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = Screens.backendFor(USER);
    }

    @After
    public void stop() {
        // The override is static, so it is cleared before stopping; otherwise a later test would
        // still be pointed at a stopped backend.
        App.backendOverride = null;
        backend.stop();
    }

    @Test // groups, a group's pages, search, asking (empty first), my questions
    public void helpShowsGroupsPagesAndSearchAndKeepsTheUsersQuestion() throws Exception {
        // Group 2 is the one opened below, so its list must hold exactly pages 11 and 12, not page
        // 13 of group 1.
        backend.addDevice("helpGroup", Map.of("id", 1, "name", "账号问题"));
        backend.addDevice("helpGroup", Map.of("id", 2, "name", "网络问题"));
        backend.addDevice("helpPage", Map.of("id", 11, "groupId", 2, "title", "设备离线怎么办", "pageUrl", "https://help.example/11"));
        backend.addDevice("helpPage", Map.of("id", 12, "groupId", 2, "title", "如何重新配网", "pageUrl", "https://help.example/12"));
        backend.addDevice("helpPage", Map.of("id", 13, "groupId", 1, "title", "忘记密码", "pageUrl", "https://help.example/13"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView groups = help.findViewById(R.id.rvHelp);
        // Groups load asynchronously, so the test waits for both rows before clicking row 1, which
        // it expects to be group 2.
        Ui.waitFor(() -> groups.getAdapter().getItemCount() == 2);
        Ui.row(groups, 1).performClick();
        // The page list is built from the Intent the help screen started, so the chosen group
        // reaches HelpListActivity the way the app passes it.
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        RecyclerView pages = list.findViewById(R.id.rvList);
        Ui.waitFor(() -> pages.getAdapter().getItemCount() == 2);

        HelpSearchActivity search = Robolectric.buildActivity(HelpSearchActivity.class).setup().get();
        EditText words = search.findViewById(R.id.etSearch);
        // Only page 12's title contains this phrase, so exactly one search hit is expected.
        words.setText("配网");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the on-screen keyboard's search key
        RecyclerView found = search.findViewById(R.id.rvList);
        Ui.waitFor(() -> found.getAdapter().getItemCount() == 1);

        // The ask button sits on the page list, so the question screen takes its Intent from
        // there.
        list.findViewById(R.id.btnAsk).performClick();
        HelpAskActivity ask = Robolectric.buildActivity(HelpAskActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Saving with an empty question must be refused with a toast before anything is sent.
        ask.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入您的问题", Ui.toast());
        ((EditText) ask.findViewById(R.id.etName)).setText("插座连不上路由器");
        ask.findViewById(R.id.tvSave).performClick();
        // A fragment appearing on the ask screen is taken as the sign that the save finished.
        Ui.waitFor(() -> ask.getSupportFragmentManager().getFragments().size() > 0);

        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class).setup().get();
        // The first tab must list the new question and the second must stay empty for a question
        // that was just asked.
        List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
        RecyclerView handling = tabs.get(0).requireView().findViewById(R.id.rvQues);
        Ui.waitFor(() -> handling.getAdapter().getItemCount() == 1);
        // Lays the list out so its row views exist before they are searched for the question text.
        Ui.layOut(handling);
        assertNotNull(Screens.shown(handling, "插座连不上路由器"));
        assertEquals(0, ((RecyclerView) tabs.get(1).requireView().findViewById(R.id.rvQues)).getAdapter().getItemCount());
    }

    @Test // a help page opens from its group's list and is kept as helpful once the user says so
    public void helpPageOpensFromItsListAndIsMarkedHelpful() throws Exception {
        backend.addDevice("helpPage", Map.of("id", 21, "groupId", 3, "title", "定时不生效", "pageUrl", "https://help.example/21"));
        backend.addDevice("helpPage", Map.of("id", 22, "groupId", 3, "title", "倒计时不准", "pageUrl", "https://help.example/22"));
        // Opens the list straight from an Intent carrying groupId 3, which skips the group screen.
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class, new Intent().putExtra("groupId", 3)).setup().get();
        RecyclerView pages = list.findViewById(R.id.rvList);
        Ui.waitFor(() -> pages.getAdapter().getItemCount() == 2);
        // Row 1 is page 22, so the web screen must load that page's URL.
        Ui.row(pages, 1).performClick();
        HelpWebActivity page = Robolectric.buildActivity(HelpWebActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The URL is read from the WebView shadow, which records it instead of fetching it.
        assertEquals("https://help.example/22", shadowOf((WebView) page.findViewById(R.id.wb_common_web)).getLastLoadedUrl());
        ImageView status = page.findViewById(R.id.ivStatus);
        // The status image may change asynchronously, so the test waits until the drawable's
        // resource id becomes help_ok_check rather than asserting at once.
        page.findViewById(R.id.llCom).performClick();
        Ui.waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.help_ok_check);
    }

    @Test // two pictures picked for a question are uploaded with it and open from its details
    public void aQuestionAskedWithTwoPicturesShowsThemInItsDetails() throws Exception {
        // Grants camera and storage permission and adds an external Pictures directory before the
        // picture picker is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("Pictures");
        // The two files hold different contents, so their uploaded copies can be told apart when
        // they are read back at the end.
        File one = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.jpg"), two = new File(one.getParent(), "two.jpg");
        Files.write(one.toPath(), "first picture".getBytes());
        Files.write(two.toPath(), "second picture".getBytes());
        HelpAskActivity ask = Robolectric.buildActivity(HelpAskActivity.class, new Intent().putExtra("groupId", 2)).setup().get();
        RecyclerView grid = ask.findViewById(R.id.rvAsk);
        // Row 0 of the picture grid is the cell that starts the picker.
        Ui.row(grid, 0).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        // Returns both files as one multi-item ClipData, the form a picker uses for more than one
        // selection; the label is left empty.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(one));
        picked.addItem(new ClipData.Item(Uri.fromFile(two)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, result);
        // Three items are expected for two pictures, so the grid keeps one more cell beside them.
        assertEquals(3, grid.getAdapter().getItemCount());
        ((EditText) ask.findViewById(R.id.etName)).setText("面板按键失灵");
        ask.findViewById(R.id.tvSave).performClick();
        // the grid's pictures add Glide's fragment: wait for the success dialog itself
        Ui.waitFor(() -> ask.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TipBtnDialog));

        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class).setup().get();
        // The first tab's list must hold the one question just saved.
        RecyclerView handling = mine.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.rvQues);
        Ui.waitFor(() -> handling.getAdapter().getItemCount() == 1);
        Ui.row(handling, 0).performClick();
        MyAskDetailActivity detail = Robolectric.buildActivity(MyAskDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView files = detail.findViewById(R.id.rvFileList);
        // Both uploaded pictures must come back as files of the question.
        assertEquals(2, files.getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();
        // Each file row starts a viewer with a url extra; fetching that URL returns the stored
        // bytes. The contents are collected into a set, so the order of the rows does not matter.
        for (int i = 0; i < 2; i++) {
            Ui.row(files, i).performClick();
            String url = shadowOf(detail).getNextStartedActivity().getStringExtra("url");
            shown.add(OkGo.<String>get(url).execute().body().string());
        }
        assertEquals(Set.of("first picture", "second picture"), shown);
    }

    @Test // a picture with a QR code gives its text back to the caller, one without gives a failure
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the QR code; elsewhere Glide decodes on its own threads
    public void qrScreenReadsThePickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("Pictures");
        // An all-white bitmap holds no code, so scanning it is the failure case.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // CodeUtils draws a 300x300 QR image of the text. Scanning it is expected to give
        // result_type 1 with the same text, and the blank picture result_type 2.
        Bundle read = scan(picture("code.png", CodeUtils.createImage("share:P1,P2", 300, 300, null)));
        assertEquals(1, read.getInt("result_type"));
        assertEquals("share:P1,P2", read.getString("result_string"));
        assertEquals(2, scan(picture("blank.png", blank)).getInt("result_type"));
    }

    /**
     * Writes the bitmap as lossless PNG into the app cache, so it can be handed back as a file
     * Uri.
     */
    private static File picture(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs one scan in a fresh QrActivity, so the two scans share no state. It checks that the
     * scanner fragment is attached, taps the gallery entry, answers the ACTION_PICK request with
     * the file, and returns the extras of the result the activity finishes with.
     */
    private static Bundle scan(File picture) {
        QrActivity qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        assertNotNull(qr.getSupportFragmentManager().findFragmentById(R.id.container_activity_qr));
        qr.findViewById(R.id.ll_scan_activity_qr).performClick();
        Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Decoding happens while the result is handled, so the activity must already be finishing,
        // with its result set.
        assertTrue(qr.isFinishing());
        return shadowOf(qr).getResultIntent().getExtras();
    }

    @Test // the plug is updated, reports "upgrade finish" and its new version over the broker
    public void firmwareUpdateOfAPlugEndsWithTheVersionItReports() throws Exception {
        // 2.0.0 is the latest ZWT001 firmware: P1 at 1.0.0 is behind and P2 is already current.
        backend.addDevice("firmware", Map.of("productId", "ZWT001", "firmware_version", "2.0.0", "url", "https://fw.example/zwt001.bin"));
        backend.addDevice(USER, Map.of("equipmentId", "P1", "productId", "ZWT001", "equipmentNote", "Kettle", "firmware_version", "1.0.0", "hardware_version", "H1"));
        backend.addDevice(USER, Map.of("equipmentId", "P2", "productId", "ZWT001", "equipmentNote", "Lamp", "firmware_version", "2.0.0", "hardware_version", "H1"));
        // The service connects the app's MQTT client; the test waits for the connection before
        // posting devices to it.
        Robolectric.buildService(MQTTService.class).create();
        Ui.waitFor(() -> AndMqtt.getInstance().isConnect());
        // The list posted to the service holds only P1.
        EventBus.getDefault().post(new ListDevice(new LinkedList<>(List.of(new Device("ZWT001", "P1")))));
        // A separate Paho client plays the plug. Its nanoTime-based client id keeps it from
        // clashing with the app's connection, and MemoryPersistence keeps nothing on disk.
        MqttClient plug = new MqttClient(System.getProperty("mqtt.server", "tcp://127.0.0.1") + ":1883", "plug" + System.nanoTime(), new MemoryPersistence());
        plug.connect();
        List<String> commands = Collections.synchronizedList(new ArrayList<>());
        // Collects what the app sends to P1's C1 topic. The list is synchronized because Paho
        // calls back on its own thread.
        plug.subscribe("/ZWT001/P1/C1/", (t, m) -> commands.add(new String(m.getPayload())));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlugUpdateNewActivity.class)
                .putExtra("equipmentId", "P1").putExtra("productId", "ZWT001");
        PlugUpdateNewActivity screen = Robolectric.buildActivity(PlugUpdateNewActivity.class, open).setup().get();
        TextView button = screen.findViewById(R.id.tv_update_two), firmware = screen.findViewById(R.id.tv_soft_ware);
        // The button shows the update label once the screen has compared 1.0.0 with the latest
        // 2.0.0.
        Ui.waitFor(() -> button.getText().toString().equals(screen.getString(R.string.update_version)));
        assertEquals("1.0.0", firmware.getText().toString());
        button.performClick();
        // After the click the button reads as latest. Commands received so far are then dropped,
        // so only what follows the upgrade report counts.
        Ui.waitFor(() -> button.getText().toString().equals(screen.getString(R.string.is_latest)));
        commands.clear();
        // the service subscribes the plug's report topic once told of the device: report until it lands
        Ui.waitFor(() -> report(plug, "upgrade finish", () -> commands.contains("WY+FOTA=version")));
        // The plug's version report, in the JSON the app reads; the screen must then show 2.0.0 as
        // the firmware version.
        String version = "{\"TypeID\":\"Firmware_version_query\",\"firmware_version\":\"2.0.0\",\"hardware_version\":\"H1\"}";
        Ui.waitFor(() -> report(plug, version, () -> "2.0.0".equals(firmware.getText().toString())));
        plug.disconnect();
    }

    @Test // the account's two outdated Wi-Fi devices are checked at once and sent to their new firmware; none checked is refused
    public void batchFirmwareUpdateSendsEveryCheckedDevice() throws Exception {
        // Both products have a newer firmware. P1 and P2 are behind and P3 at 2.0.0 is current, so
        // the list must hold two devices.
        backend.addDevice("firmware", Map.of("productId", "ZWT001", "firmware_version", "2.0.0", "url", "https://fw.example/zwt001.bin"));
        backend.addDevice("firmware", Map.of("productId", "XPS001", "firmware_version", "3.1.0", "url", "https://fw.example/xps001.bin"));
        backend.addDevice(USER, Map.of("equipmentId", "P1", "productId", "ZWT001", "equipmentNote", "Kettle", "firmware_version", "1.0.0"));
        backend.addDevice(USER, Map.of("equipmentId", "P2", "productId", "XPS001", "equipmentNote", "Heater", "firmware_version", "3.0.0"));
        backend.addDevice(USER, Map.of("equipmentId", "P3", "productId", "ZWT001", "equipmentNote", "Lamp", "firmware_version", "2.0.0"));
        WifiPlugCheckActivity screen = Robolectric.buildActivity(WifiPlugCheckActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvDevices);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Updating with nothing checked must be refused with a toast.
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("请选择要更新的设备", Ui.toast());

        // tvRight is expected to check every listed device at once.
        screen.findViewById(R.id.tvRight).performClick();
        screen.findViewById(R.id.btnUpdate).performClick();
        Ui.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpdateSuccessDialog));
        // Reads the account's devices back from the backend to see which ones got an upgrade
        // target.
        String devices = OkGo.<String>get("https://api.smarthome.example/api/app/dc/loadDevices").params("userId", USER).execute().body().string();
        // Splitting on upgradeTo gives one piece more than the number of matches: three pieces
        // mean two devices were sent, P1 and P2 but not P3.
        assertEquals(2, devices.split("upgradeTo").length - 1);
        // Each device must get its own product's version; the whole body is the failure message,
        // so it can be inspected.
        assertTrue(devices, devices.contains("\"upgradeTo\":\"2.0.0\"") && devices.contains("\"upgradeTo\":\"3.1.0\""));
    }

    /**
     * Publishes one message as the plug on P1's D1 topic at QoS 0 and waits 100 ms for the broker
     * round trip. It then drains the main looper so the app's handlers run before the condition is
     * checked. Because it returns the condition, waitFor can call it again and republish until the
     * app has reacted.
     */
    private static boolean report(MqttClient plug, String message, BooleanSupplier seen) {
        try {
            plug.publish("/ZWT001/P1/D1/", message.getBytes(), 0, false);
            Thread.sleep(100);
        } catch (Exception e) {
            // Wraps checked exceptions, since the helper is called from inside a BooleanSupplier
            // lambda.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return seen.getAsBoolean();
    }
}
