/*
 * Robolectric tests of the Wi-Fi gateway's sub-device screens against GatewayRig, which records
 * the commands sent to the gateway, plays its reports and serves the back-end records. Each test
 * starts from gateway G1 with one sub-device at 02 01, adds what it needs, opens the gateway home,
 * and follows taps and results from screen to screen. A command is always awaited before the
 * matching report is played, so multi-step dialogues keep their order. Outcomes are checked in the
 * back-end JSON the rig returns and in the screens' text.
 */
package com.welvetro.mindor.business.gateway;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.gatewaynew.GateNameCheckActivity;
import com.welvetro.mindor.business.gatewaynew.GateRoomCheckActivity;
import com.welvetro.mindor.business.gatewaynew.GateSwitch1PlugActivity;
import com.welvetro.mindor.business.gatewaynew.GateSwitch2PlugActivity;
import com.welvetro.mindor.business.gatewaynew.GateSwitch3PlugActivity;
import com.welvetro.mindor.business.gatewaynew.GateWayHome;
import com.welvetro.mindor.business.widget.MyCustomView;
import com.welvetro.mindor.share.PlugUpdateGateActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Adding and editing mesh sub-devices of the Wi-Fi gateway: the scan and the provisioning dialogue
 *  with the gateway (played by the test client), the back end's records, and the edit screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class GateSubDeviceTest {
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new GatewayRig();
        rig.gateway("G1", "客厅网关", "2");
        // This sub-device stays first in the home grid in every test, so the one a test adds is
        // the second.
        rig.sub("G1", "ACC131", "灯带", "02 01", 0);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /** The screen a tap on the second device of the gateway home's grid opens. */
    private static <T extends Activity> T openSecondDevice(Class<T> screen) {
        // Waits for exactly two grid children, the setup's sub-device and the test's own, before
        // tapping the second; next returns the screen that tap started.
        GateWayHome home = Robolectric.buildActivity(GateWayHome.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.rvDevice);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        return next(home, screen);
    }

    private void awaitCommand(String command) {
        // Matches the whole message text, topic prefix included, so a command for another gateway
        // or with other bytes does not count.
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:" + command));
    }

    @Test
    public void scannedSwitchIsProvisionedAtTheAddressTheBackEndGivesAndRegistered() throws Exception {
        GateWayHome home = Robolectric.buildActivity(GateWayHome.class).setup().get();
        // Any command shows that the home has started talking to the gateway before the scan
        // screen is opened.
        waitFor(() -> rig.commands.size() > 0);
        Ui.find(home.getWindow().getDecorView(), MyCustomView.class).performClick();
        AddGateDeviceActivity scan = next(home, AddGateDeviceActivity.class);
        awaitCommand("e9 ff 00");
        // Two scan reports that differ in their address bytes; their rows can appear in either
        // order, so the row is chosen by its MAC text.
        rig.report("G1", "24 00 91 88 11 22 33 32 C1 AC 00");
        rig.report("G1", "24 00 91 88 44 55 66 31 C1 AC 00");
        RecyclerView found = scan.findViewById(R.id.rv_activity_gate);
        waitFor(() -> found.getAdapter().getItemCount() == 2 && found.getChildCount() == 2);
        int two = ((TextView) found.getChildAt(0).findViewById(R.id.tvMac)).getText().toString().contains("32 C1 AC") ? 0 : 1;
        found.getChildAt(two).performClick();
        Intent connect = nextIntent(scan);
        // The row whose MAC contains 32 C1 AC has to open the connect screen with pid ACC132.
        assertEquals("ACC132", connect.getStringExtra("pid"));
        GateConnectedActivity add = Robolectric.buildActivity(GateConnectedActivity.class, connect).setup().get();
        // Each provisioning step waits for the app's command before the rig plays the gateway's
        // reply.
        awaitCommand("e9 ff 08 11 22 33 32 C1 AC");
        rig.report("G1", "91 8B 00 00 00 00 00 00");
        awaitCommand("e9 ff 0a <NET_KEY> 00 00 00 00 00 00 00 03 01");
        rig.report("G1", "91 89 01 03 01 11 22 33 32 C1 AC 0A0B0C");
        awaitCommand("e9 ff 0b 00 00 00 <APP_KEY>");
        rig.report("G1", "91 82 00");
        // The address 03 01 sent in the provisioning command is the one that has to reach the
        // back-end record.
        waitFor(() -> rig.get("api/home/gw/getAllGateway?gateway=G1").contains("\"unicast\":\"03 01\""));
        String all = rig.get("api/home/gw/getAllGateway?gateway=G1");
        // [^}]* keeps the pid, unicast and uuid matches inside one device object.
        assertTrue(all, all.matches(".*\"pid\":\"ACC132\"[^}]*\"unicast\":\"03 01\"[^}]*\"uuid\":\"0A0B0C\".*"));
        assertTrue(all.contains("\"nodeUnicast\":\"03 01\""));

        GateSwitch2PlugActivity swt = openSecondDevice(GateSwitch2PlugActivity.class);
        assertEquals("零火线二开", swt.<CommonTitleBar>findViewById(R.id.titleBar).getCenterTextView().getText().toString());
        swt.findViewById(R.id.llClock1).performClick();
        RecyclerView buttons = next(swt, GatePlugTime1CheckActivity.class).findViewById(R.id.rvBtnList);
        // A two-button switch lists two buttons to set timers for.
        waitFor(() -> buttons.getChildCount() == 2);
    }

    @Test
    public void switchRoomAndNameArePickedFromTheAccountsRoomsAndTheVoiceTypesAndSavedOnTheBackEnd() throws Exception {
        rig.sub("G1", "B1C131", "吊灯", "03 01", 0);
        rig.room("主卧");
        rig.room("书房");
        // Voice types are numbered from 1, in array order.
        String[] names = {"灯", "吊灯", "筒灯", "台灯"};
        for (int i = 0; i < names.length; i++) rig.voiceType(i + 1, names[i]);
        GateSwitch1PlugActivity swt = openSecondDevice(GateSwitch1PlugActivity.class);
        swt.<CommonTitleBar>findViewById(R.id.title_bar).getRightImageButton().performClick();
        GateDeviceEditActivity edit = next(swt, GateDeviceEditActivity.class);
        loaded(); // the gateway's devices
        edit.findViewById(R.id.llRoom).performClick();
        Intent pick = nextIntent(edit);
        GateRoomCheckActivity rooms = Robolectric.buildActivity(GateRoomCheckActivity.class, pick).setup().get();
        RecyclerView own = rooms.findViewById(R.id.rvDiyRoom);
        // Three rows for the two added rooms; row 1 is taken to be 書房-free of guesswork only
        // through the room text checked after the result, which has to read 书房.
        waitFor(() -> own.getChildCount() == 3);
        own.getChildAt(1).performClick();
        rooms.findViewById(R.id.tvSave).performClick();
        assertTrue(rooms.isFinishing());
        // Results between separately built activities are handed back by hand with receiveResult.
        shadowOf(edit).receiveResult(pick, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        assertEquals("书房", ((TextView) edit.findViewById(R.id.tvRoomName)).getText().toString());
        waitFor(() -> rig.get("api/home/gw/getAllGateway?gateway=G1").matches(".*\"unicast\":\"03 01\"[^}]*\"room\":\"书房\".*"));

        edit.findViewById(R.id.tvDeviceName).performClick();
        Intent naming = nextIntent(edit);
        GateNameCheckActivity named = Robolectric.buildActivity(GateNameCheckActivity.class, naming).setup().get();
        RecyclerView more = named.findViewById(R.id.rvName);   // the names after the first three
        waitFor(() -> more.getChildCount() == 1);
        more.getChildAt(0).performClick();                      // 台灯
        named.findViewById(R.id.tvSave).performClick();
        shadowOf(edit).receiveResult(naming, shadowOf(named).getResultCode(), shadowOf(named).getResultIntent());
        assertEquals("台灯", ((TextView) edit.findViewById(R.id.tvDeviceName)).getText().toString());
        // Choosing a name from the voice types also sends a mesh command that joins the button to
        // that name's group.
        awaitCommand("e8 ff 00 00 00 00 02 01 03 01 80 1b 03 01 04 C0 00 10");  // the button joins 台灯's group
        // The back end has to hold the new name directly before the unicast in the same object.
        waitFor(() -> rig.get("api/home/gw/getAllGateway?gateway=G1").matches(".*\"name\":\"台灯\",\"unicast\":\"03 01\".*"));
    }

    @Test // a sub-device's information page, opened from its edit page, names its model and MAC
    public void subDeviceInformationShowsItsModelAndMac() {
        rig.sub("G1", "B1C131", "吊灯", "03 01", 0);
        GateSwitch1PlugActivity swt = openSecondDevice(GateSwitch1PlugActivity.class);
        swt.<CommonTitleBar>findViewById(R.id.title_bar).getRightImageButton().performClick();
        GateDeviceEditActivity edit = next(swt, GateDeviceEditActivity.class);
        edit.findViewById(R.id.llDeviceInfo).performClick();
        PlugUpdateGateActivity info = next(edit, PlugUpdateGateActivity.class);
        // The id shows the pid, then m and the unicast with its space removed: 03 01 becomes
        // m0301.
        assertEquals("B1C131/m0301", ((TextView) info.findViewById(R.id.tv_id)).getText().toString());
        // The software-update row is hidden for a sub-device.
        assertEquals(View.GONE, info.findViewById(R.id.rl_soft_gate).getVisibility());
    }

    @Test
    public void timerForTheSecondButtonNeedsItsTimeThenIsSavedAndListed() throws Exception {
        // A two-button switch at 06 01; its second button is addressed at 07 01, as asserted on
        // the timer intent below.
        rig.sub("G1", "ACC132", "双开", "06 01", 0);
        GateSwitch2PlugActivity swt = openSecondDevice(GateSwitch2PlugActivity.class);
        swt.findViewById(R.id.llClock1).performClick();
        GatePlugTime1CheckActivity buttons = next(swt, GatePlugTime1CheckActivity.class);
        RecyclerView rv = buttons.findViewById(R.id.rvBtnList);
        waitFor(() -> rv.getChildCount() == 2);
        rv.getChildAt(1).performClick();
        Intent timers = nextIntent(buttons);
        assertEquals("07 01", timers.getStringExtra("unicast"));
        ActivityController<GateAddTime1Activity> listing = Robolectric.buildActivity(GateAddTime1Activity.class, timers).setup();
        GateAddTime1Activity list = listing.get();
        list.findViewById(R.id.btn_add1).performClick();
        GateAddTime1DetailActivity detail = next(list, GateAddTime1DetailActivity.class);
        TextView save = detail.<CommonTitleBar>findViewById(R.id.titleBar).getRightTextView();
        Ui.pickTime(detail.findViewById(R.id.rlOpenTime), 6, 0);
        detail.findViewById(R.id.rlOpen).performClick();                           // a picked start time, switched off, goes
        assertEquals("--:--", ((TextView) detail.findViewById(R.id.tv_time1_on)).getText().toString());
        detail.findViewById(R.id.rlOpen).performClick();
        save.performClick();
        // Saving with the start switched on but no time picked is refused with this toast.
        assertEquals(detail.getString(R.string.chose_start_time), Ui.toast());
        Ui.pickTime(detail.findViewById(R.id.rlOpenTime), 7, 30);
        save.performClick();
        waitFor(detail::isFinishing);
        // The space in 07 01 is URL-encoded as %20 in the query.
        String saved = rig.get("api/vendor/time/getGatewayTiming?gateway=G1&unicast=07%2001");
        assertTrue(saved, saved.contains("\"startTime\":\"07:30\"") && saved.contains("\"openIf\":\"1\""));
        RecyclerView shown = list.findViewById(R.id.rvRelate);
        // Pausing and resuming the listing makes it load again, so the new timer appears.
        listing.pause().resume();
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals("07:30开", ((TextView) shown.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void countdownOfTheSecondOfThreeButtonsIsSavedShownAndClosedAgain() throws Exception {
        rig.sub("G1", "ACC133", "三开", "10 01", 0);
        GateSwitch3PlugActivity swt = openSecondDevice(GateSwitch3PlugActivity.class);
        swt.findViewById(R.id.llClock2).performClick();
        GateTimeCheckActivity check = next(swt, GateTimeCheckActivity.class);
        RecyclerView rv = check.findViewById(R.id.rvBtnList);
        waitFor(() -> rv.getChildCount() == 3);
        Ui.pickTime(rv.getChildAt(1), 1, 30);
        // The countdown record is keyed by the gateway and the base unicast without its space: G1
        // and 10 01 give G1_1001.
        String cd = "api/app/cdc/getCountDown?equipmentId=G1_1001";
        // Row index 1 is saved as btn 2, since buttons are counted from 1.
        waitFor(() -> rig.get(cd).matches(".*\"countDownTime\":\"01:30\"[^}]*\"btn\":2.*"));
        assertTrue(rig.get(cd).contains("\"executeSwitch\":1"));
        TextView count = rv.getChildAt(1).findViewById(R.id.tvCount);
        waitFor(() -> count.getText().toString().endsWith("后开"));
        // Only the button with a countdown shows a count; the first row stays empty.
        assertEquals("", ((TextView) rv.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());
        rv.getChildAt(1).performClick();
        Button close = check.getWindow().getDecorView().findViewById(R.id.btnCancel);
        assertEquals("关闭倒计时", close.getText().toString());
        close.performClick();
        // Closing the countdown removes the button from the record, so no btn remains.
        waitFor(() -> !rig.get(cd).contains("btn"));
    }

    @Test
    public void pasterButtonFromTheHomeRowIsSwitchedOnThroughItsGroupAddressAndListsWhatItSwitches() throws Exception {
        rig.sub("G1", "A7C131", "随意贴", "04 01", 0);
        // The paster's button at 04 01 is tied to group 02 01, the address of the setup's
        // sub-device.
        rig.paper("G1", "04 01", "[{\"unicast\":\"04 01\",\"name\":\"床头键\",\"bit\":1}]", "[{\"unicast\":\"04 01\",\"groups\":\"02 01\"}]");
        GateWayHome home = Robolectric.buildActivity(GateWayHome.class).setup().get();
        RecyclerView row = home.findViewById(R.id.rvSui);
        waitFor(() -> row.getChildCount() == 1);
        row.getChildAt(0).performClick();
        Gate1SuiyiActivity paster = next(home, Gate1SuiyiActivity.class);
        paster.findViewById(R.id.rlSwt1).performClick();
        assertEquals(paster.getString(R.string.on), ((TextView) paster.findViewById(R.id.tvSwitch1)).getText().toString());
        // Switching the paster on sends a mesh command that ends with its group, 02 01.
        awaitCommand("e8 ff 00 00 00 00 02 01 01 04 82 02 01");
        waitFor(() -> rig.get("api/home/gw/getAllGateway?gateway=G1").matches(".*\"unicast\":\"04 01\"[^}]*\"isOn\":1.*"));

        paster.findViewById(R.id.tvQuery).performClick();
        GateSuiActivity query = next(paster, GateSuiActivity.class);
        waitFor(() -> !query.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView switched = query.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.rvDevice);
        waitFor(() -> switched.getChildCount() == 1);
        assertEquals("按钮1", ((TextView) switched.getChildAt(0).findViewById(R.id.tvName)).getText().toString());  // 灯带's button
    }
}
