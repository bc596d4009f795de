/*
 * Opens gateway sub-device screens directly with Robolectric, supplying the sticky EventBus data
 * they read at creation, and checks what each sends to the back end or to the gateway over MQTT.
 * Each test gets a GatewayRig with a logged-in user and gateway G1 in state "2". open seeds one
 * sub-device and two rooms, fetches G1's listing from the back end, and posts it and the matching
 * sub-device as sticky events before building the screen. Saves finish asynchronously, so results
 * are confirmed by polling the getAllGateway listing or the recorded MQTT commands.
 */
package com.welvetro.mindor.business.gateway;

import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.Ui.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.widget.SelectRoomDialog;
import com.welvetro.mindor.entity.AllGate;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.GateSetAddress;
import com.welvetro.mindor.entity.GateWayDevice;
import com.welvetro.mindor.share.LabelsView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Variants of the gateway's sub-device screens that nothing starts, each opened with the sticky
 *  gateway data their siblings' callers post, against the back end and the gateway on the broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class GateVariantScreensTest {
    /**
     * G1's listing path, used both to feed the screens and to read back what they saved.
     */
    private static final String ALL = "api/home/gw/getAllGateway?gateway=G1";
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new GatewayRig();
        rig.gateway("G1", "客厅网关", "2");
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /** A sub-device of G1 and two rooms on the account, then the screen, opened with the gateway's
     *  data as the gateway home loads it and the sub-device posted as a tap on it does. */
    private <T extends Activity> T open(Class<T> screen, String pid, String name, String unicast) throws Exception {
        // Every sub-device is seeded on G1 with state 0. The two rooms are added on top of the
        // seeded 客厅.
        rig.sub("G1", pid, name, unicast, 0);
        rig.room("主卧");
        rig.room("书房");
        // Parsing the back end's own listing gives the screens the same AllGateData shape the
        // gateway home posts.
        AllGate.AllGateData all = new Gson().fromJson(rig.get(ALL), AllGate.class).data;
        EventBus.getDefault().postSticky(all);
        // The sub-device is picked by unicast. If none matches, no device is posted.
        for (GateWayDevice d : all.devices) if (unicast.equals(d.unicast)) EventBus.getDefault().postSticky(d);
        // The sticky posts come before setup because the screens read them while being created.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static View dialog() {
        // Idling the main looper lets a pending dialog show before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void subDeviceNeedsANameThenIsRenamedAndPutInThePickedRoom() throws Exception {
        GateDeviceAddActivity add = open(GateDeviceAddActivity.class, "B1C131", "吊灯", "03 01");
        LabelsView rooms = add.findViewById(R.id.list_activity_add_brand);
        // The label list is awaited until it holds the two added rooms, 主卧 and 书房.
        waitFor(() -> rooms.getChildCount() == 2);
        EditText name = add.findViewById(R.id.etName);
        assertEquals("吊灯", name.getText().toString());
        // An empty name is refused with a toast and the screen stays open. Only a named device
        // with a picked room finishes.
        name.setText("");
        add.findViewById(R.id.tvComplete).performClick();
        assertEquals("设备名不能为空", Ui.toast());
        name.setText("床头灯");
        // Child 1 is the second room added, 书房.
        rooms.getChildAt(1).performClick();
        add.findViewById(R.id.tvComplete).performClick();
        waitFor(add::isFinishing);
        // The listing must show the new name at unicast 03 01, followed within the same object by
        // room 书房.
        waitFor(() -> rig.get(ALL).matches(".*\"name\":\"床头灯\",\"unicast\":\"03 01\"[^}]*\"room\":\"书房\".*"));
    }

    @Test
    public void twoButtonSwitchGetsItsNameAButtonNameAndAButtonRoom() throws Exception {
        GateDeviceAddMoreBtnActivity add = open(GateDeviceAddMoreBtnActivity.class, "ACC132", "双开", "06 01");
        TextView second = add.findViewById(R.id.tvBtn2Name), firstRoom = add.findViewById(R.id.tvRoom1Name);
        // The second button starts with its default name, and room 1 shows the seeded 客厅.
        waitFor(() -> "按钮2".equals(second.getText().toString()));
        assertEquals("客厅", firstRoom.getText().toString());
        add.findViewById(R.id.llBtnName2).performClick();
        ((EditText) dialog().findViewById(R.id.et_tip_view_edit_btn)).setText("夜灯");
        dialog().findViewById(R.id.tvDone).performClick();
        assertEquals("夜灯", second.getText().toString());
        add.findViewById(R.id.llBtnRoom1).performClick();
        // Idling lets the SelectRoomDialog fragment be added before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rooms = add.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SelectRoomDialog)
                .findFirst().get().requireView().findViewById(R.id.rvRoom);
        // The picker lists the two added rooms, and row 1 is 书房.
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        Ui.row(rooms, 1).performClick();
        assertEquals("书房", firstRoom.getText().toString());
        ((EditText) add.findViewById(R.id.etEquipmentNote)).setText("卧室双开");
        add.findViewById(R.id.tvSave).performClick();
        waitFor(add::isFinishing);
        // Expected result: the device is renamed 卧室双开. Button 1 (bit 1) keeps unicast 06 01 and
        // moves to 书房. Button 2 (bit 2) sits one unicast higher at 07 01, named 夜灯 and still in
        // 客厅.
        waitFor(() -> rig.get(ALL).matches(".*\"name\":\"卧室双开\",\"unicast\":\"06 01\".*"
                + "\"unicast\":\"06 01\",\"nodeUnicast\":\"06 01\",\"bit\":1,\"name\":\"按钮1\",\"room\":\"书房\".*"
                + "\"unicast\":\"07 01\",\"nodeUnicast\":\"06 01\",\"bit\":2,\"name\":\"夜灯\",\"room\":\"客厅\".*"));
    }

    @Test
    public void pickedPasterKeyOpensItsRelationsAndUnbindAllReachesTheGateway() throws Exception {
        // Posted before the screen opens. Its product GWD001 and gateway G1 match the command
        // topic /GWD001/G1/C1/ expected below.
        EventBus.getDefault().postSticky(new Device("GWD001", "G1"));
        GateSuiSetCheckActivity check = open(GateSuiSetCheckActivity.class, "A7C130", "三键贴", "10 01");
        RecyclerView keys = check.findViewById(R.id.rvBtnList);
        // The three-key paster A7C130 lists three keys.
        assertEquals(3, keys.getAdapter().getItemCount());
        assertEquals("按钮2", ((TextView) Ui.row(keys, 1).findViewById(R.id.tvName)).getText().toString());
        Ui.row(keys, 1).performClick();
        // Tapping row 1 opens SuiSetActivity and posts a GateSetAddress sticky. For row 1 of a
        // paster at 10 01, the address is 11 01.
        Intent relations = nextIntent(check);
        assertEquals(SuiSetActivity.class.getName(), relations.getComponent().getClassName());
        assertEquals("11 01", EventBus.getDefault().getStickyEvent(GateSetAddress.class).address);

        // Removing AllGate lets the last wait detect that the gateway listing was posted again
        // after the unbind.
        EventBus.getDefault().removeStickyEvent(AllGate.class);
        ((CommonTitleBar) check.findViewById(R.id.titleBar)).getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is the only fragment on the screen, so index 0 is it.
        DialogFragment confirm = (DialogFragment) check.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tvCancel).performClick(); // labelled 确定
        // Waits for this exact payload on G1's command topic, as recorded by the rig's gateway
        // client.
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 10 01 80 1d 10 01 00 10"));
        waitFor(() -> EventBus.getDefault().getStickyEvent(AllGate.class) != null); // gateway reloaded after the unbind
    }
}
