/*
 * Robolectric tests that open four device screens after posting, as sticky EventBus events, the
 * entity each screen reads: a gateway's room list switches a room on, a curtain screen draws a
 * reported position and follows an open action, a plug's log lists its days, and a hygrometer add
 * screen names a scanned device and saves it. The DeviceRig rule supplies the device side, with
 * connected devices, recorded commands and seeded server data. In every test the sticky posts come
 * before buildActivity, so each screen can find its entity when it is set up.
 */
package com.welvetro.mindor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.gateway.RoomSwitchActivity;
import com.welvetro.mindor.business.gatewaynew.GateCurtainActivity;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.business.plug.PlugLogHisActivity;
import com.welvetro.mindor.business.temp.AddTempActivity;
import com.welvetro.mindor.entity.CurtainAction;
import com.welvetro.mindor.entity.CurtainInfo;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.GateRoom;
import com.welvetro.mindor.entity.GateWayDevice;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Variant screens nothing starts yet, each opened with the sticky device its siblings' callers post. */
@RunWith(RobolectricTestRunner.class)
public class VariantScreensTest {
    /**
     * Applied around every test; connect, commands, extras and seed on this rule are how these
     * tests reach device traffic and server data.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    /**
     * Builds a room row owned by the given gateway id; nodes is a comma-separated node list or
     * null, and the room list's count label is read from the row built with "2,3".
     */
    private static GateRoom room(String gateway, String name, String address, String nodes) {
        GateRoom r = new GateRoom();
        r.name = name;
        r.gateway = gateway;
        r.address = address;
        r.nodes = nodes;
        return r;
    }

    @Test
    public void roomSwitchTurnsARoomOnThroughItsGateway() throws Exception {
        // A connected gateway whose equipmentId owns both rooms inserted below.
        Device gate = DeviceRig.device("WG0001", "客厅网关", true);
        rig.connect(gate);
        // The insert runs on its own thread and is joined before the screen opens, so both rooms
        // are already stored when the list first loads; database reads later in this test are also
        // made off the main thread.
        Thread t = new Thread(() -> AppDatabase.getInstance().gateRoomDao().insertAll(List.of(room(gate.equipmentId, "客厅", "C001", "2,3"), room(gate.equipmentId, "卧室", "C002", null))));
        t.start();
        t.join();
        // Posted sticky before the build so the room screen finds its gateway during setup.
        EventBus.getDefault().postSticky(gate);
        RoomSwitchActivity screen = Robolectric.buildActivity(RoomSwitchActivity.class).setup().get();
        RecyclerView rooms = screen.findViewById(R.id.rv_activity_room);
        // The list must hold both inserted rooms before any row is read.
        Ui.waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        assertEquals("2个设备", ((TextView) Ui.row(rooms, 0).findViewById(R.id.tvCount)).getText().toString());
        // Tapping the second room is expected to send a command on the gateway's "C1" topic ending
        // in "82 02 01", and to leave that row's switch selected.
        Ui.row(rooms, 1).performClick();
        Ui.waitFor(() -> rig.commands.stream().anyMatch(m -> m.startsWith(DeviceRig.topic(gate, "C1") + " WY+MESH=HCI_GATEWAY_CMD") && m.endsWith("82 02 01")));
        assertTrue(Ui.row(rooms, 1).findViewById(R.id.tvSwitch).isSelected());
        // Polls the DAO on a one-thread executor, off the main thread, until the gateway's saved
        // room is the tapped one; checked exceptions from get() are wrapped so the lambda can
        // still return a boolean.
        Ui.waitFor(() -> {
            try { // the room saved as switched on
                GateRoom on = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance().gateRoomDao().findBy(gate.equipmentId)).get();
                return on != null && "卧室".equals(on.name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void curtainShowsTheReportedPositionAndFollowsAnOpen() {
        // The curtain itself is given just a name; its position comes from a separate sticky
        // CurtainInfo, and both are posted before the screen is built.
        GateWayDevice curtain = new GateWayDevice();
        curtain.name = "卧室窗帘";
        CurtainInfo info = new CurtainInfo();
        info.position = "40";
        EventBus.getDefault().postSticky(curtain);
        EventBus.getDefault().postSticky(info);
        GateCurtainActivity screen = Robolectric.buildActivity(GateCurtainActivity.class).setup().get();
        assertEquals("卧室窗帘", ((CommonTitleBar) screen.findViewById(R.id.title_activity_plug)).getCenterTextView().getText().toString());
        View drawn = screen.findViewById(R.id.tvCurtainContent); // the open part of the drawn curtain
        // A reported position of "40" is expected to be drawn as a weight of 38 on the open part.
        assertEquals(38f, ((LinearLayout.LayoutParams) drawn.getLayoutParams()).weight, 0f);
        TextView position = screen.findViewById(R.id.tvPosition);
        CurtainAction open = new CurtainAction();
        open.action = "open";
        // The open action is posted non-sticky after setup; four seconds of main-looper time then
        // let the screen's delayed updates run, after which the label reads 100% and the weight is
        // 95.
        EventBus.getDefault().post(open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("窗帘位置：100%", position.getText().toString());
        assertEquals(95f, ((LinearLayout.LayoutParams) drawn.getLayoutParams()).weight, 0f);
    }

    @Test
    public void plugLogListsTheDaysOfThisMonthThatHaveEntries() throws Exception {
        Device plug = DeviceRig.device("XPS001", "客厅插座", true);
        // Both dates are derived from today, so the entries stay in the current month whenever the
        // test runs.
        String first = LocalDate.now().withDayOfMonth(1).toString(), second = LocalDate.now().withDayOfMonth(2).toString();
        // Three visible entries on two distinct days; the list is expected to show one row per
        // day, so two rows.
        rig.extras.put(plug, Map.of("logs", List.of(
                Map.of("content", "APP开启", "createDate", first, "createTimePoint", "08:00", "visible", 1),
                Map.of("content", "APP关闭", "createDate", first, "createTimePoint", "09:00", "visible", 1),
                Map.of("content", "定时开启", "createDate", second, "createTimePoint", "07:00", "visible", 1))));
        rig.seed(plug);
        EventBus.getDefault().postSticky(plug);
        PlugLogHisActivity log = Robolectric.buildActivity(PlugLogHisActivity.class).setup().get();
        RecyclerView days = log.findViewById(R.id.rvHis);
        Ui.waitFor(() -> days.getAdapter().getItemCount() == 2);
        assertEquals("开关日志", log.getTitle().toString());
    }

    @Test
    public void aScannedHygrometerIsNamedAndAddedUnderThePostedProduct() throws Exception {
        // Three BLE devices are in range but the list is expected to hold two; the final server
        // check shows the first row is the one with id HUM00A1.
        DeviceRig.bleInRange("HUM00A1", "A4:C1:38:00:00:11");
        DeviceRig.bleInRange("Speaker", "A4:C1:38:00:00:12");
        DeviceRig.bleInRange("mtm00B2", "A4:C1:38:00:00:13");
        // The sticky Device carries just the product id "HUM001", which the saved record is
        // expected to carry as productId.
        EventBus.getDefault().postSticky(new Device("HUM001", null));
        AddTempActivity add = Robolectric.buildActivity(AddTempActivity.class).setup().get();
        RecyclerView list = add.findViewById(R.id.rv_ble);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The first pass with an empty name is expected to be rejected with a toast, so the second
        // pass taps the row again and gives a real name.
        for (String note : new String[]{"", "卧室温湿度计"}) { // first left without a name
            Ui.row(list, 0).performClick();
            // Each click is followed by idling the main looper, so the dialog it opens is showing
            // before ShadowDialog.getLatestDialog() reads it.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View name = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) name.findViewById(R.id.et_tip_view_edit_btn)).setText(note);
            name.findViewById(R.id.tvDone).performClick();
            if (note.isEmpty()) assertEquals("名称不能为空", Ui.toast());
        }
        // After the save the add screen is expected to start HomeActivity.
        Ui.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Reads the device list back from the server through OkGo to check the record holds the
        // scanned id, the posted product id and the name typed on the second pass.
        String saved = OkGo.<String>get("https://api.vendor.example/api/app/dc/loadDevices").execute().body().string(); // added without a user id
        assertTrue(saved, saved.contains("\"equipmentId\":\"HUM00A1\"") && saved.contains("\"productId\":\"HUM001\"")
                && saved.contains("\"equipmentNote\":\"卧室温湿度计\""));
    }
}
