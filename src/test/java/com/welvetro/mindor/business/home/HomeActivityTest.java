/*
 * Tests the home screen under Robolectric as account 100001 sees it, against a back end that each
 * test starts fresh. Setup seeds two devices in different rooms, and some tests add more records
 * before launching. Each test launches home through Screens, drives views with clicks and then
 * checks several things: views, toasts, preferences, and what the back end holds as read back
 * through OkGo. Some tests add more moving parts, such as sticky EventBus events, a local
 * WebSocket server or a published app version. Teardown clears App.backendOverride and stops the
 * back end, so no test sees another's data.
 */
package com.welvetro.mindor.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braderio.utils.SpUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.main.MainRoomFragment;
import com.welvetro.mindor.business.main.RoomActivity;
import com.welvetro.mindor.business.mine.UserCenterFragment;
import com.welvetro.mindor.business.widget.SystemDialog;
import com.welvetro.mindor.business.widget.UpdateDialog;
import com.welvetro.mindor.entity.Switch2Info;
import com.welvetro.mindor.entity.WallClassBean;
import com.welvetro.mindor.entity.WallRes;
import com.welvetro.mindor.share.DeviceUpdateDialogFragment;
import com.welvetro.mindor.share.PlugUpdateNewActivity;
import com.welvetro.mindor.share.PushDialogFragment;
import com.welvetro.mindor.share.websocket.socket.WebSocketService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The home shell as a logged-in user opens it: services and tabs, devices, rooms, wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp-xxhdpi") // a 1080x2340 phone
public class HomeActivityTest {
    /**
     * Created in start and stopped in stop. Records added with addDevice under an account id
     * appear in that account's lists, and records under other keys seed notices or wallpapers.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        // 100001 is the logged-in account every test assumes, and roomList also queries that id.
        backend = Screens.backendFor("100001");
        // E1 has equipmentState "2" and is on, so its tile is expected at full opacity. E2 has
        // equipmentState "1", and the tests treat it as offline: half opacity, and a switch tap is
        // refused.
        backend.addDevice("100001", Map.of("equipmentId", "E1", "productId", "XPS001", "equipmentNote", "Desk lamp",
                "equipmentState", "2", "isOn", "1", "equipmentRoom", "客厅"));
        backend.addDevice("100001", Map.of("equipmentId", "E2", "productId", "XPS001", "equipmentNote", "Fan",
                "equipmentState", "1", "isOn", "0", "equipmentRoom", "卧室"));
    }

    @After
    public void stop() {
        // Cleared before the back end stops, so the next test does not start with the stopped
        // server's address.
        App.backendOverride = null;
        backend.stop();
    }

    @Test
    public void homeBindsItsServicesAndItsTabsSwitchPages() {
        // Lets exact alarms be scheduled while home starts up.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        HomeActivity home = Screens.launchHome();
        // Runs the work posted during launch, so the service bindings have happened before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Home is expected to hold exactly three bound service connections at once.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        ViewGroup tabs = home.findViewById(R.id.tab_activity_main);
        // Child 4 of the tab bar is the tab whose page is UserCenterFragment, as the loop below
        // checks.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dialog fragments are skipped because they are not tab pages. Each remaining page must be
        // shown exactly when it is the user centre, and the class name in the message identifies
        // the page that fails.
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (!(page instanceof DialogFragment)) assertEquals(page.getClass().getSimpleName(), page instanceof UserCenterFragment, !page.isHidden());
    }

    @Test
    public void deviceListShowsTheAccountsDevicesAndRefusesTheOfflineOne() throws Exception {
        // A "notice" record enabled for Android, which home is expected to show in a SystemDialog
        // at launch.
        backend.addDevice("notice", Map.of("type", "Android", "text", "今晚22点系统维护", "state", true));
        HomeActivity home = Screens.launchHome();
        // The first fragment of home's manager hosts the main page, and the SystemDialog lives in
        // that page's child manager.
        Fragment main = home.getSupportFragmentManager().getFragments().get(0);
        Ui.waitFor(() -> main.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SystemDialog));
        assertNotNull(Screens.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今晚22点系统维护"));
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        // Both seeded devices must load before their tiles can be looked up.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Lays the list out so its rows exist as views for Screens.shown to find.
        Ui.layOut(list);
        TextView fan = Screens.shown(list, "Fan");
        // A delta of 0 makes these exact checks: 0.5 for the offline Fan and 1 for the online
        // lamp.
        assertEquals(0.5f, fan.getAlpha(), 0);
        assertEquals(1f, Screens.shown(list, "Desk lamp").getAlpha(), 0);
        // Tapping the offline device's switch gives a toast and nothing more.
        list.findContainingItemView(fan).findViewById(R.id.tvSwitch).performClick();
        assertEquals(home.getString(R.string.device_offline), Ui.toast());

        // A long press offers deletion, and the confirm button removes the Fan from the list.
        list.findContainingItemView(fan).performLongClick();
        Screens.clickInDialog(home.getString(R.string.confirm));
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // After the count reaches 1, the test waits 300 ms and drains the main looper, so a
        // delayed reload that brought the deleted device back would fail the final check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test // a gang's status pushed over MQTT, as MQTTService posts "+4.2SW:1", lights a four-gang switch's tile
    public void aPushedGangOfAFourGangSwitchShowsOnItsTile() {
        // A fourth device, E3, whose isOn lists four gangs, all off, so home now lists three
        // devices.
        backend.addDevice("100001", Map.of("equipmentId", "E3", "productId", "ZWT004", "equipmentNote", "Hall",
                "equipmentState", "2", "isOn", "0,0,0,0", "equipmentRoom", "客厅"));
        HomeActivity home = Screens.launchHome();
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
        Ui.loaded();
        Ui.layOut(list);
        View hall = list.findContainingItemView(Screens.shown(list, "Hall"));
        // Before the push, the tile's switch is not selected, because every gang is off.
        assertFalse(hall.findViewById(R.id.tvSwitch).isSelected());
        // The gang update names the device by productId and equipmentId, and status 1 is expected
        // to mark the tile as on.
        Switch2Info gang = new Switch2Info();
        gang.productId = "ZWT004";
        gang.equipmentId = "E3";
        gang.status = 1;
        // Posted sticky so subscribers registered now receive it, then removed at once so the
        // event does not reach subscribers registered in later tests.
        EventBus.getDefault().postSticky(gang);
        EventBus.getDefault().removeStickyEvent(gang);
        // Lays the list out again so the updated tile is rebound before it is read.
        Ui.layOut(list);
        assertTrue(list.findContainingItemView(Screens.shown(list, "Hall")).findViewById(R.id.tvSwitch).isSelected());
    }

    @Test
    public void devicesAndTabBarLieOnAPhoneScreen() {
        HomeActivity home = Screens.launchHome();
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The whole window is measured and laid out at exactly 1080 by 2340 pixels, independent of
        // the default Robolectric display.
        View screen = home.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2340);
        // Both device rows must be laid out within that height.
        assertEquals(2, list.getChildCount());
        // Each of the two rows and the tab bar needs a positive height and a bottom edge within
        // 2340. For example, a view at y 2200 with height 168 ends at 2368 and fails.
        for (View view : new View[]{list.getChildAt(0), list.getChildAt(1), home.findViewById(R.id.tab_activity_main)}) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view + " has no height", view.getHeight() > 0);
            assertTrue(view + " lies below the screen at " + at[1], at[1] + view.getHeight() <= 2340);
        }
    }

    @Test
    public void roomTabShowsRoomsWithTheirDevicesAndSwitchesARoom() throws Exception {
        // Adds the two rooms that the seeded devices name, one device each.
        Screens.addRooms("100001", "客厅", "卧室");
        HomeActivity home = Screens.launchHome();
        Fragment main = home.getSupportFragmentManager().getFragments().get(0);
        // The room page is found among the main page's child fragments. Its list reuses the id
        // rv_home_device, so it is looked up in the room page's own view and not in home's.
        Fragment rooms = main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainRoomFragment).findFirst().get();
        RecyclerView list = rooms.requireView().findViewById(R.id.rv_home_device);
        // The adapter is checked for null because it may not be set when the first check runs.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Ui.layOut(list);
        View livingRoom = list.findContainingItemView(Screens.shown(list, "客厅"));
        // Each room holds one of the seeded devices, so the living room reports a count of one.
        assertEquals("1个设备", ((TextView) livingRoom.findViewById(R.id.tvTip)).getText().toString());

        // The room's switch must reach the back end. The room list then carries roomState 1 for
        // 客厅, and this string match depends on the field order shown.
        livingRoom.findViewById(R.id.cb_room_switch).performClick();
        Ui.waitFor(() -> roomList().contains("\"roomName\":\"客厅\",\"userId\":\"100001\",\"roomSort\":0,\"roomState\":1"));
        livingRoom.performClick();
        RoomActivity room = Ui.next(home, RoomActivity.class);
        // The tip joins the device state and the room: the lamp in 客厅 is on.
        assertEquals("开启|客厅", ((TextView) Ui.row(room.findViewById(R.id.rvList), 0).findViewById(R.id.tvTip)).getText().toString());
        list.findContainingItemView(Screens.shown(list, "卧室")).performClick();
        View fan = Ui.row(Ui.next(home, RoomActivity.class).findViewById(R.id.rvList), 0);
        // The Fan, in the other room, shows as offline at half opacity, as it does on the home
        // list.
        assertEquals("离线|卧室", ((TextView) fan.findViewById(R.id.tvTip)).getText().toString());
        assertEquals(0.5f, fan.findViewById(R.id.tv_name).getAlpha(), 0);
    }

    @Test
    public void applyingAWallpaperIsKeptOnTheAccountAndUsedAtHome() throws Exception {
        // Two wallpapers, ids 2 and 3, each with its own mode colour.
        List<WallRes.Wall> walls = new ArrayList<>();
        for (int id : new int[]{2, 3}) {
            WallRes.Wall wall = new WallRes.Wall();
            wall.id = id;
            wall.modeColor = id == 2 ? "#4A4A4A" : "#FFFFFF";
            walls.add(wall);
        }
        // ApplyWallActivity takes its walls from this sticky event, and 3 picks the wall whose id
        // and colour are then expected to be saved.
        EventBus.getDefault().postSticky(new WallClassBean(3, walls));
        ApplyWallActivity apply = Robolectric.buildActivity(ApplyWallActivity.class).setup().get();
        apply.findViewById(R.id.ivApply).performClick();
        Ui.waitFor(apply::isFinishing);
        // Applying finishes the screen and starts home.
        assertEquals(HomeActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        // Both the wall id and its mode colour go into preferences: 3 and #FFFFFF.
        assertEquals(3, SpUtils.getInt(apply, "wall_bg", 0));
        assertEquals("#FFFFFF", SpUtils.getString(apply, "wall_bg_color", ""));
        // The choice is also kept on the account, so the back end's record for 100001 names mainId
        // 3.
        String kept = OkGo.<String>get("https://api.example/api/app/img/getTopicBgs").params("userId", "100001").execute().body().string();
        assertTrue(kept, kept.contains("\"mainId\":3"));
    }

    @Test // the home title opens the wallpapers by kind and the user's own; the picked one is applied
    public void wallpaperPickedOnTheWallpaperPageIsApplied() throws Exception {
        // Wall 2 is marked as not used by the user (useRecord N) and wall 3 as used (Y). The page
        // is expected to list two kinds, and only wall 3 in the user's own list.
        backend.addDevice("walls", Map.of("id", 2, "type", "纯色背景", "modeColor", "#4A4A4A", "useRecord", "N"));
        backend.addDevice("walls", Map.of("id", 3, "type", "温馨家园", "modeColor", "#FFFFFF", "useRecord", "Y"));
        HomeActivity home = Screens.launchHome();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tvHomeName).performClick();
        HomeWallActivity page = Ui.next(home, HomeWallActivity.class);
        RecyclerView kinds = page.findViewById(R.id.rvWall), mine = page.findViewById(R.id.rvWall2);
        Ui.waitFor(() -> kinds.getAdapter().getItemCount() == 2);
        assertEquals(1, mine.getAdapter().getItemCount());
        // Wall 3's kind is expected on the first row of the kinds list.
        assertEquals("温馨家园", ((TextView) Ui.row(kinds, 0).findViewById(R.id.tvTitle)).getText().toString());
        // Each kind row holds a nested list. Clicking its first item opens wall 3 for applying,
        // which leads to wall_bg 3.
        Ui.row(Ui.row(kinds, 0).findViewById(R.id.rvList), 0).performClick();
        ApplyWallActivity apply = Ui.next(page, ApplyWallActivity.class);
        apply.findViewById(R.id.ivApply).performClick();
        Ui.waitFor(apply::isFinishing);
        assertEquals(3, SpUtils.getInt(apply, "wall_bg", 0));
    }

    @Test // a newer published version is offered with its notes; the app's own version is not
    public void homeOffersOnlyANewerPublishedVersion() throws Exception {
        // Version 1 is not offered. The test waits for the log line under tag HomeTest that
        // reports the app as current before it checks that no UpdateDialog exists.
        publish(1, "1.0");
        HomeActivity same = Screens.launchHome();
        Ui.waitFor(() -> ShadowLog.getLogsForTag("HomeTest").stream().anyMatch(l -> l.msg.equals("getUpdate: 版本最新")));
        assertNull(updateDialog(same));
        // The Java literal holds a backslash followed by n, not a newline. The dialog is expected
        // to show a real line break between the two notes.
        publish(2, "修复了已知问题\\n提升稳定性");
        // Home is launched a second time so the check runs again against version 2.
        HomeActivity home = Screens.launchHome();
        Ui.waitFor(() -> updateDialog(home) != null);
        assertEquals("修复了已知问题\n提升稳定性", ((EditText) updateDialog(home).requireView().findViewById(R.id.etLog)).getText().toString());
    }

    @Test // a share pushed over the WebSocket is accepted from its prompt and the devices join the account; a firmware hint opens the update
    public void pushesOverTheWebSocketAreAnsweredFromTheirPrompts() throws Exception {
        for (String phone : new String[]{"13800000001", "13800000002"}) // 100001 (logged in) and 100002 (the owner)
            OkGo.<String>post("https://prod.example/api/user/register").params("phone", phone).params("password", "pw").execute().close();
        backend.addDevice("100002", Map.of("equipmentId", "S1", "productId", "XPS001", "equipmentNote", "Heater"));
        backend.addDevice("100002", Map.of("equipmentId", "S2", "productId", "XPS001", "equipmentNote", "Kettle"));
        // Shares S1 and S2 with userId 100001, the logged-in account, from account 100002.
        OkGo.<String>post("https://api.example/api/app/shc/createDeviceShare").params("userId", "100001")
                .params("share", "100002").params("devices", "S1,S2").execute().close();
        // onOpen runs on the server's thread while the test thread reads the socket, so the
        // hand-over goes through an AtomicReference.
        AtomicReference<WebSocket> socket = new AtomicReference<>();
        MockWebServer push = new MockWebServer();
        // One upgrade is queued, so only the first connection home makes gets a socket.
        push.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                socket.set(ws);
            }
        }));
        push.start();
        // Points WebSocketService at the local server before home starts. The finally block resets
        // it so later tests use the default address.
        WebSocketService.urlOverride = "ws://127.0.0.1:" + push.getPort() + "/channel";
        try {
            HomeActivity home = Screens.launchHome();
            Ui.waitFor(() -> socket.get() != null);
            Gson gson = new Gson();
            // userinfo is itself a JSON string inside the outer message. Its equipments field is a
            // JSON array that is also carried as a string.
            String share = gson.toJson(Map.of("id", "1", "model", "accountShare", "msg", "13800000002向您分享了2个设备",
                    "equipments", "[{\"equipmentId\":\"S1\"},{\"equipmentId\":\"S2\"}]"));
            socket.get().send(gson.toJson(Map.of("alert", Map.of("title", "设备分享", "body", "设备分享"), "badge", 1, "userinfo", share)));
            Ui.waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PushDialogFragment));
            assertNotNull(Screens.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13800000002向您分享了2个设备"));
            // Confirming the prompt makes the shared devices join account 100001. The test waits
            // for S2 and then checks S1.
            Screens.clickInDialog(home.getString(R.string.share_tip_confirm));
            Ui.waitFor(() -> devicesOf("100001").contains("\"equipmentId\":\"S2\""));
            assertTrue(devicesOf("100001").contains("\"equipmentId\":\"S1\""));

            String hint = gson.toJson(Map.of("model", "fvHint", "msg", "Kettle有新固件", "equipmentId", "S1", "productId", "XPS001",
                    "equipments", "[{\"equipmentId\":\"S1\"}]")); // every push carries its devices
            socket.get().send(gson.toJson(Map.of("alert", Map.of("title", "固件更新", "body", "固件更新"), "badge", 1, "userinfo", hint)));
            Ui.waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeviceUpdateDialogFragment));
            Screens.clickInDialog(home.getString(R.string.share_tip_confirm));
            // Confirming the firmware prompt starts PlugUpdateNewActivity for the device the hint
            // names.
            Intent update = shadowOf(home).getNextStartedActivity();
            assertEquals(PlugUpdateNewActivity.class.getName(), update.getComponent().getClassName());
            assertEquals("S1", update.getStringExtra("equipmentId"));
        } finally {
            WebSocketService.urlOverride = null;
            push.shutdown();
        }
    }

    /**
     * Returns the first UpdateDialog home holds, or null when none is shown.
     */
    private static Fragment updateDialog(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialog).findFirst().orElse(null);
    }

    /**
     * Publishes an Android version with its notes through the admin endpoint. The response body is
     * closed because only its effect matters.
     */
    private static void publish(int versionCode, String notes) throws java.io.IOException {
        OkGo.<String>post("https://admin.example/admin/version/save").params("system", "android")
                .params("versionCode", String.valueOf(versionCode)).params("versionDesc", notes).execute().close();
    }

    /**
     * The account's rooms as raw JSON, for string matching.
     */
    private static String roomList() {
        return get("https://prod.smarthome.example/api/room/list", "100001");
    }

    /**
     * The devices an account holds, as raw JSON.
     */
    private static String devicesOf(String userId) {
        return get("https://api.smarthome.example/api/app/dc/loadDevices", userId);
    }

    /**
     * Turns an IOException into an AssertionError so that callers, including the conditions given
     * to Ui.waitFor, need not handle checked exceptions.
     */
    private static String get(String url, String userId) {
        try {
            return OkGo.<String>get(url).params("userId", userId).execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
