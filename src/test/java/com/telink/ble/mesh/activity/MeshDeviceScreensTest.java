/*
 * Robolectric tests that open the mesh device screens the way the gateway home does, and check
 * both the mesh messages the screens send and the rows they save. setUp builds four nodes and
 * their element rows in the app's mesh info and in the database. open starts a screen with the
 * node list and one row. The tests then drive the screen by clicks and assert on MeshService's
 * sent messages, its OTA requests and database reads made through bg. Tests that need another
 * device create it with add, so the shared rows keep their indices: 0 is the switch, 1 and 2 the
 * relay, 3 and 4 the paster, 5 the voice remote.
 */
package com.telink.ble.mesh.activity;

import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.toast;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;

import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.dao.MeshDao;
import com.lzy.okgo.OkGo;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.ui.DeviceSettingActivity;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The mesh device screens as the phone-gateway home opens them: a one-gang switch (2), a two-way
 * relay (3, 4), a two-button paster (5, 6) bound to the switch and the relay, a voice remote (7).
 */
@RunWith(RobolectricTestRunner.class)
public class MeshDeviceScreensTest {
    /**
     * rows mirrors what is written to the database, in insertion order, so tests pick a device by
     * its index here.
     */
    private final App app = App.getInstance();
    private final MeshDao dao = AppDatabase.getInstance().meshDao();
    private final List<MeshGroupData> rows = new ArrayList<>();

    /**
     * Runs the callable on a fresh single-thread executor and waits at most 5 seconds. A thrown
     * exception or a timeout comes back as a RuntimeException, which fails the test.
     */
    static <T> T bg(Callable<T> c) {
        try {
            return Executors.newSingleThreadExecutor().submit(c).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A node that has reported "off", with its element rows as provisioning stores them. */
    private void node(int address, int elements, String mac, int type, String... items) {
        NodeInfo node = new NodeInfo();
        node.meshAddress = address;
        node.elementCnt = elements;
        node.macAddress = mac;
        node.setOnOff(0);
        app.getMeshInfo().nodes.add(node);
        for (int i = 0; i < elements; i++) {
            MeshGroupData row = new MeshGroupData(mac, address, type);
            // Paster rows (type 1) get 0xC100 plus address plus element index, and other types get
            // address plus index: node 5 gives 0xC105 and 0xC106, and node 3 gives 3 and 4.
            row.groupAddress = (type == 1 ? 0xC100 : 0) + address + i;
            row.index = i;
            row.name = row.getName();
            row.btnName = row.getBtnName();
            row.onOff = 0;
            // Node 5 passes a single items entry, so only its first row gets "2,3", and later rows
            // keep their default.
            if (items.length > i) row.items = items[i];
            rows.add(row);
        }
    }

    /** The mesh as BleGateWayHome leaves it for the screens it opens. */
    @Before
    public void setUp() {
        app.initSdk();
        MeshService.getInstance().init(app, app);
        MeshService.getInstance().setupMeshNetwork(app.getMeshInfo().convertToConfiguration());
        node(2, 1, "AC:C1:31:00:00:01", 2);
        node(3, 2, "A5:C1:32:00:00:02", 2);
        node(5, 2, "A7:C1:32:00:00:03", 1, "2,3");
        node(7, 1, "AD:C1:31:00:00:04", 2);
        // The table is cleared first so rows from an earlier test do not remain; both calls run in
        // one bg task.
        bg(() -> { dao.deleteAll(); dao.insertAll(rows); return null; });
    }

    /** Started the way BleGateWayHome starts it; returned once its first lists have loaded. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, MeshGroupData row) throws InterruptedException {
        Intent intent = new Intent(app, screen).putExtra("list", new ArrayList<>(app.getMeshInfo().nodes)).putExtra("bledevice", row);
        // setup() takes the screen through create, start and resume before settle gives its first
        // loads time to finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    private static void settle() {
        for (int i = 0; i < 6; i++) Ui.idle(50);
    }

    /** One more node, in the mesh and the lists for this test only; its first row is returned. */
    private MeshGroupData add(int address, int elements, String mac) {
        // first marks where the new node's rows begin, so only those rows are inserted and the
        // first of them is returned. A node added this way is type 2, so its group addresses are
        // its address plus element index.
        int first = rows.size();
        node(address, elements, mac, 2);
        List<MeshGroupData> added = new ArrayList<>(rows.subList(first, rows.size()));
        bg(() -> { dao.insertAll(added); return null; });
        return added.get(0);
    }

    /**
     * Searches newest first and returns the latest message of the type, skipping messages of other
     * types sent after it. It returns null when none was sent, and a caller's field access then
     * throws.
     */
    private static <T extends MeshMessage> T last(Class<T> type) {
        List<MeshMessage> sent = MeshService.getInstance().getSentMessages();
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void swt1SwitchedOnSendsOnOffAndAStatusReportRedrawsIt() throws Exception {
        SWT1BleActivity swt = open(SWT1BleActivity.class, rows.get(0)).get();
        swt.findViewById(R.id.tvSwitchIcon1).performClick();
        // The one-gang switch's only element is address 2, and 1 asks for on.
        assertEquals(2, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(1, last(OnOffSetMessage.class).onOff);
        waitFor(() -> bg(() -> dao.findBy(2).isCheck));
        assertTrue(swt.findViewById(R.id.tvSwt1).isSelected());

        // A status report of 0 from address 2 must turn the icon back off and update the node's
        // on/off in the mesh info.
        MeshService.getInstance().dispatchEvent(new StatusNotificationEvent(null, new NotificationMessage(2, new OnOffStatusMessage(0))));
        waitFor(() -> !swt.findViewById(R.id.tvSwt1).isSelected());
        assertEquals(0, app.getMeshInfo().getDeviceByMeshAddress(2).getOnOff());
    }

    @Test
    public void relaySecondChannelSwitchesItsElementAndBindsPasters() throws Exception {
        Huo2BleActivity huo = open(Huo2BleActivity.class, rows.get(1)).get();
        huo.findViewById(R.id.tvSwitch2).performClick();
        // tvSwitch2 is the second channel, so the message goes to the relay's second element, 3 +
        // 1 = 4, and only the second state line turns to on.
        assertEquals(4, last(OnOffSetMessage.class).getDestinationAddress());
        waitFor(() -> "客厅｜已开启".equals(text(huo, R.id.tv_switch_state2)));
        assertEquals("客厅｜已关闭", text(huo, R.id.tv_switch_state1));

        huo.findViewById(R.id.tvSui2).performClick();
        DeviceSettingActivity setting = next(huo, DeviceSettingActivity.class);
        // The wait ends once the list shows two rows. Tapping row 1 must then bind the relay's
        // element 4 to group 0xC106, the paster's second button.
        waitFor(() -> setting.findViewById(R.id.rv_group) != null
                && ((RecyclerView) setting.findViewById(R.id.rv_group)).getAdapter().getItemCount() == 2);
        tapRow(setting.findViewById(R.id.rv_group), 1);
        ModelSubscriptionSetMessage bound = last(ModelSubscriptionSetMessage.class);
        assertEquals(3, bound.getDestinationAddress());
        assertEquals(4, bound.elementAddress);
        assertEquals(0xC106, bound.groupAddress);
    }

    @Test
    public void pasterButtonsSwitchTheirGroupsAndListTheBoundDevices() throws Exception {
        BleSuiTwoActivity sui = open(BleSuiTwoActivity.class, rows.get(3)).get();
        waitFor(() -> "按钮2".equals(text(sui, R.id.tvName2)));
        sui.findViewById(R.id.rlSwt1).performClick();
        // Button 1's row carries items "2,3", and its group message must ask for 2 responses.
        // Button 2's row has no items, and 0 is expected.
        assertEquals(0xC105, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(2, last(OnOffSetMessage.class).getResponseMax());
        sui.findViewById(R.id.rlSwt2).performClick();
        assertEquals(0xC106, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(0, last(OnOffSetMessage.class).getResponseMax());

        // The bound-device query must list two devices, as many as the entries in "2,3".
        sui.findViewById(R.id.tvQuery).performClick();
        BleSuiDeviceActivity query = next(sui, BleSuiDeviceActivity.class);
        waitFor(() -> query.findViewById(R.id.rvDevice) != null
                && ((RecyclerView) query.findViewById(R.id.rvDevice)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void voiceRemoteLinksADeviceToATypeInItsRoom() throws Exception {
        ActivityController<BleGateVoiceActivity> screen = open(BleGateVoiceActivity.class, rows.get(5));
        BleGateVoiceActivity voice = screen.get();
        // The remote starts with no linked device, and its tip line must say so before the link
        // flow begins.
        waitFor(() -> "暂未关联设备".equals(text(voice, R.id.tvRelateTip)));
        voice.findViewById(R.id.llRelate).performClick();
        AddBleVoiceDeviceActivity add = next(voice, AddBleVoiceDeviceActivity.class);
        RecyclerView candidates = add.findViewById(R.id.rv_activity_brand);
        waitFor(() -> candidates.getAdapter().getItemCount() == 3);
        tapRow(candidates, 0);

        BleVoiceTypeCheckActivity type = next(add, BleVoiceTypeCheckActivity.class);
        tapRow(type.findViewById(R.id.rvType), 1);
        type.findViewById(R.id.tvSave).performClick();
        waitFor(type::isFinishing);
        // Saving with type row 1 picked must subscribe address 2, the switch, to group 0xC200 and
        // store the type name and the room address 0xC201 on its row.
        ModelSubscriptionSetMessage bound = last(ModelSubscriptionSetMessage.class);
        assertEquals(2, bound.getDestinationAddress());
        assertEquals(0xC200, bound.groupAddress);
        assertEquals("插座", bg(() -> dao.findBy(2).subTypeName));
        assertEquals(Integer.valueOf(0xC201), bg(() -> dao.findBy(2).subRoomAddress));

        // The linked count is expected to show only after the remote's screen is paused and
        // resumed.
        screen.pause().resume();
        waitFor(() -> "已关联1个设备".equals(text(voice, R.id.tvRelateTip)));
    }

    /** The switch's edit screen, opened from its title bar as the user does. */
    private BleEditDeviceActivity editSwitch() throws InterruptedException {
        SWT1BleActivity swt = open(SWT1BleActivity.class, rows.get(0)).get();
        ((CommonTitleBar) swt.findViewById(R.id.title_tdq_ble)).getRightImageButton().performClick();
        return next(swt, BleEditDeviceActivity.class);
    }

    /** Taps a name row and enters the name in the dialog it opens. */
    private static void rename(Activity edit, int row, String name) {
        edit.findViewById(row).performClick();
        // The main looper is idled after each tap so the dialog is shown, and later closed, before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_tip_view_edit_btn)).setText(name);
        dialog.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The switch, linked to the voice remote's 开关 type in the living room, renamed and moved to the bedroom. */
    @Test
    public void switchRenamedAndMovedToAnotherRoomIsResubscribed() throws Exception {
        MeshGroupData linked = rows.get(0);
        // The row is linked before the screen opens, so the room change must first unsubscribe
        // from the old room group 0xC401.
        linked.subTypeAddress = 0xC400;
        linked.subRoomAddress = 0xC401;
        bg(() -> { dao.insert(linked); return null; });
        BleEditDeviceActivity edit = editSwitch();
        assertEquals("零火线一开", text(edit, R.id.tvDeviceName));

        // An empty name must be refused with the empty-name toast before the real rename is done.
        rename(edit, R.id.llEquipmentNote, "");
        assertEquals("名称不能为空", toast());
        rename(edit, R.id.llEquipmentNote, "床头开关");
        assertEquals("床头开关", text(edit, R.id.tvDeviceName));
        waitFor(() -> "床头开关".equals(bg(() -> dao.findBy(2).name)));

        edit.findViewById(R.id.llRoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvList), 2);
        assertEquals("主卧", text(edit, R.id.tvRoomName));
        List<MeshMessage> sent = MeshService.getInstance().getSentMessages();
        // The last two messages must be, in this order, the delete from 0xC401 and the add to
        // 0xC403 aimed at address 2. Any message sent after them would shift these indices.
        ModelSubscriptionSetMessage removed = (ModelSubscriptionSetMessage) sent.get(sent.size() - 2);
        ModelSubscriptionSetMessage added = (ModelSubscriptionSetMessage) sent.get(sent.size() - 1);
        assertEquals(ModelSubscriptionSetMessage.MODE_DELETE, removed.mode);
        assertEquals(0xC401, removed.groupAddress);
        assertEquals(ModelSubscriptionSetMessage.MODE_ADD, added.mode);
        assertEquals(0xC403, added.groupAddress);
        assertEquals(2, added.getDestinationAddress());
        // The row must end with the new room name and the new room group.
        waitFor(() -> "主卧".equals(bg(() -> dao.findBy(2).roomName)) && bg(() -> dao.findBy(2).subRoomAddress) == 0xC403);
    }

    /** The two-way relay opens the per-button editor: a device name shared by both buttons, a name per button. */
    @Test
    public void relayRenamedWithItsSecondButtonOnTheMoreEditor() throws Exception {
        Huo2BleActivity huo = open(Huo2BleActivity.class, rows.get(1)).get();
        ((CommonTitleBar) huo.findViewById(R.id.title_tdq_ble)).getRightImageButton().performClick();
        BleEditDeviceMoreActivity edit = next(huo, BleEditDeviceMoreActivity.class);
        waitFor(() -> "按钮2".equals(text(edit, R.id.tvBtn2Name)));
        rename(edit, R.id.llBtnName2, "吊灯");
        rename(edit, R.id.llEquipmentNote, "客厅继电器");
        // Button 2 is element 4 and keeps its own name, while the device name is written to both
        // element rows, 3 and 4. Element 3 keeps its default button name.
        waitFor(() -> "吊灯".equals(bg(() -> dao.findBy(4).btnName)) && "客厅继电器".equals(bg(() -> dao.findBy(4).name)));
        assertEquals("客厅继电器", bg(() -> dao.findBy(3).name));
        assertEquals("按钮1", bg(() -> dao.findBy(3).btnName));
    }

    /**
     * Single quotes are turned into double quotes so the JSON bodies need no escaping; the call
     * runs synchronously, and its response is closed unread.
     */
    private static void post(String path, String json) throws Exception {
        OkGo.<String>post("https://prod.vendor.example" + path).upJson(json.replace('\'', '"')).execute().close();
    }

    /** Firmware 1.0.2 for the switch's product on the back end; the switch last reported 1.0.1. */
    @Test
    public void switchFirmwareUpdateReachesTheMeshOtaAndIsReported() throws Exception {
        BackendStandIn backend = new BackendStandIn().start();
        // App.backendOverride points the app at the server started here; both are undone at the
        // end of the test.
        App.backendOverride = HttpUrl.parse(backend.url());
        byte[] image = {0x11, 0x22, 0x31, (byte) 0xC1, 0x11, 0x02, 0x55, 0x66};
        // The image is saved, Base64-encoded, as version 1.0.2 for product type ACC131. The switch
        // is then reported at 1.0.1, so the screen must offer the update.
        post("/admin/vendor/firmware/save", "{productType:'ACC131',version:'1.0.2',file:'" + Base64.getEncoder().encodeToString(image) + "'}");
        post("/api/vendor/vr/gatewayDeviceOperate", "{uuid:'AC:C1:31:00:00:01',pid:'ACC131',serverVersion:'1.0.1'}");
        BleEditDeviceActivity edit = editSwitch();
        edit.findViewById(R.id.llDeviceInfo).performClick();
        SuiGateTwoVersionActivity info = next(edit, SuiGateTwoVersionActivity.class);
        waitFor(() -> "最新固件版本：1.0.2".equals(text(info, R.id.tv_server_ver)));
        assertEquals("1.0.1", text(info, R.id.tvSoftVersion));
        assertEquals("立即升级", text(info, R.id.tv_update_two));

        // before counts the earlier OTA requests, so the new request is found by its index even if
        // others exist.
        int before = MeshService.getInstance().getOtaRequests().size();
        info.findViewById(R.id.tv_update_two).performClick();
        waitFor(() -> MeshService.getInstance().getOtaRequests().size() > before);
        GattOtaParameters ota = MeshService.getInstance().getOtaRequests().get(before);
        // The OTA must carry the saved image byte for byte and target mesh address 2, the switch.
        assertArrayEquals(image, ota.firmware);
        assertEquals(2, ota.filter.target);

        // Progress 50 followed by success 100 must bring the success toast, the up-to-date label
        // and version 1.0.2.
        MeshService.getInstance().dispatchEvent(new GattOtaEvent(null, "com.telink.sig.mesh.OTA_PROGRESS", 50));
        MeshService.getInstance().dispatchEvent(new GattOtaEvent(null, "com.telink.sig.mesh.OTA_SUCCESS", 100));
        assertEquals("升级成功", toast());
        waitFor(() -> "已是最新版本".equals(text(info, R.id.tv_update_two)));
        assertEquals("1.0.2", text(info, R.id.tvSoftVersion));
        App.backendOverride = null;
        backend.stop();
    }

    @Test
    public void curtainOpensAndClosesThroughItsNodeButNotWhileOffline() throws Exception {
        GateCurtainBleActivity curtain = open(GateCurtainBleActivity.class, add(9, 1, "AE:C1:31:00:00:05")).get();
        curtain.findViewById(R.id.llOpen).performClick();
        assertEquals("已打开", toast());
        assertEquals(9, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(1, last(OnOffSetMessage.class).onOff);
        waitFor(() -> bg(() -> dao.findBy(9).isCheck));
        curtain.findViewById(R.id.llClose).performClick();
        assertEquals("已关闭", toast());
        assertEquals(0, last(OnOffSetMessage.class).onOff);
        assertEquals(0, app.getMeshInfo().getDeviceByMeshAddress(9).getOnOff());
        waitFor(() -> !bg(() -> dao.findBy(9).isCheck));

        // With the node's on/off set to -1, the test expects the offline toast and no message, so
        // the sent count taken before must stay unchanged.
        app.getMeshInfo().getDeviceByMeshAddress(9).setOnOff(-1);
        int sent = MeshService.getInstance().getSentMessages().size();
        // The last row is the curtain's, created by add above.
        open(GateCurtainBleActivity.class, rows.get(rows.size() - 1)).get().findViewById(R.id.llOpen).performClick();
        assertEquals("设备已离线", toast());
        assertEquals(sent, MeshService.getInstance().getSentMessages().size());
    }

    @Test
    public void plugSwitchedOnShowsItAndTellsItsNode() throws Exception {
        // The plug is created at address 10 and starts off. One tap must flip the screen, send on
        // to 10, set the node's on/off and save the row as checked.
        GateTDQPlugBleActivity plug = open(GateTDQPlugBleActivity.class, add(10, 1, "A4:C1:38:00:00:06")).get();
        assertEquals("已关闭", text(plug, R.id.tv_switch_state));
        plug.findViewById(R.id.tvSwitch).performClick();
        assertEquals("已开启", text(plug, R.id.tv_switch_state));
        assertTrue(plug.findViewById(R.id.dv_plug).isSelected());
        assertEquals(10, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(1, last(OnOffSetMessage.class).onOff);
        assertEquals(1, app.getMeshInfo().getDeviceByMeshAddress(10).getOnOff());
        waitFor(() -> bg(() -> dao.findBy(10).isCheck));
    }

    /** The card power switch as the home list leaves it while a card is in: on. */
    @Test
    public void cardPowerSwitchedOffShowsItAndTellsItsNode() throws Exception {
        MeshGroupData row = add(11, 1, "AF:C1:31:00:00:07");
        // The row and the node are both set on before the screen opens, as the home list leaves
        // them, so the tap must switch the device off.
        row.onOff = 1;
        app.getMeshInfo().getDeviceByMeshAddress(11).setOnOff(1);
        GateCardPowerBleActivity power = open(GateCardPowerBleActivity.class, row).get();
        assertEquals("已开启", text(power, R.id.tv_switch_state));
        power.findViewById(R.id.tvSwitch).performClick();
        assertEquals("已关闭", text(power, R.id.tv_switch_state));
        assertEquals(11, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(0, last(OnOffSetMessage.class).onOff);
        assertEquals(0, app.getMeshInfo().getDeviceByMeshAddress(11).getOnOff());
    }

    /** BPQ001 runs on 0 (as GateBPQ001Activity sends "00"), and its node confirms with 0; its eight speeds are on/off pairs on elements 1-4. */
    @Test
    public void bpq001SwitchedOnThenSetToSpeedFiveTellsItsThirdElement() throws Exception {
        MeshGroupData fan = add(12, 5, "B2:C1:31:00:00:08");
        fan.onOff = 1; // last reported off
        bg(() -> { dao.insert(fan); return null; });
        BPQ001BleActivity bpq = open(BPQ001BleActivity.class, fan).get();
        bpq.findViewById(R.id.llSwitch).performClick();
        assertEquals(12, last(OnOffSetMessage.class).getDestinationAddress());
        // 0 means on for this device, so the switch tap sends 0 to element 0 at address 12.
        assertEquals(0, last(OnOffSetMessage.class).onOff);
        waitFor(() -> bg(() -> dao.findBy(12).isCheck));
        // The node confirms with 0, which must be stored as the row's onOff and shown as selected
        // after settling.
        MeshService.getInstance().dispatchEvent(new StatusNotificationEvent(null, new NotificationMessage(12, new OnOffStatusMessage(0))));
        waitFor(() -> bg(() -> dao.findBy(12).onOff) == 0);
        settle();
        assertTrue(bpq.findViewById(R.id.llSwitch).isSelected());

        RangeSeekBar speed = bpq.findViewById(R.id.seekBar);
        // The seek bar is measured and laid out at 800 by 60 by hand so touch positions map to
        // values; a tap at x 500 is expected to pick speed five.
        speed.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        speed.layout(0, 0, 800, 60);
        speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 30, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500, 30, 0));
        assertEquals("风量调节:五档", text(bpq, R.id.tvPosition));
        // Speed five goes to element 3, at address 12 + 3 = 15, with on/off 1, following the
        // on/off pairs on elements 1 to 4.
        assertEquals(15, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(1, last(OnOffSetMessage.class).onOff);
    }

    /** The switch, linked to the voice remote's 开关 type in the living room. */
    @Test
    public void voiceLinkSwitchesItsRoomAndIsUnbound() throws Exception {
        MeshGroupData linked = rows.get(0);
        linked.subTypeName = "开关";
        linked.subTypeAddress = 0xC400;
        linked.subRoomAddress = 0xC401;
        // The switch row is linked to type group 0xC400 and room group 0xC401 before the remote's
        // screen lists it.
        bg(() -> { dao.insert(linked); return null; });
        BleGateVoiceActivity voice = open(BleGateVoiceActivity.class, rows.get(5)).get();
        RecyclerView links = voice.findViewById(R.id.rvDevice);
        waitFor(() -> links.getAdapter().getItemCount() == 1);
        tapRow(links, 0);
        BleGateVoiceDetailActivity detail = next(voice, BleGateVoiceDetailActivity.class);
        assertEquals("打开客厅的\"开关\"", text(detail, R.id.tvVoice1));
        // Tapping the top control must switch on the whole room group 0xC401, not the device's own
        // address.
        detail.findViewById(R.id.rlTop).performClick();
        assertEquals(0xC401, last(OnOffSetMessage.class).getDestinationAddress());
        assertEquals(1, last(OnOffSetMessage.class).onOff);

        detail.findViewById(R.id.llUnbind).performClick();
        settle();
        // The unbind confirm dialog is the most recently added fragment, and its OK button is
        // tapped.
        List<Fragment> shown = detail.getSupportFragmentManager().getFragments();
        ((DialogFragment) shown.get(shown.size() - 1)).requireView().findViewById(R.id.tvOk).performClick();
        waitFor(detail::isFinishing);
        List<MeshMessage> sent = MeshService.getInstance().getSentMessages();
        // Unbinding must send, last and in this order, a delete of room group 0xC401 for address 2
        // and then a message naming type group 0xC400, and must clear the row's type address to 0.
        ModelSubscriptionSetMessage room = (ModelSubscriptionSetMessage) sent.get(sent.size() - 2);
        ModelSubscriptionSetMessage type = (ModelSubscriptionSetMessage) sent.get(sent.size() - 1);
        assertEquals(ModelSubscriptionSetMessage.MODE_DELETE, room.mode);
        assertEquals(2, room.getDestinationAddress());
        assertEquals(0xC401, room.groupAddress);
        assertEquals(0xC400, type.groupAddress);
        assertEquals(0, (int) bg(() -> dao.findBy(2).subTypeAddress));
    }
}
