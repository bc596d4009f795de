/*
 * Drives the Wi-Fi gateway screens end to end under Robolectric. Each test seeds gateways and
 * sub-devices through a fresh GatewayRig, opens the home or a device screen by tapping a grid row,
 * taps controls, and then polls until the exact command string shows up in rig.commands and the
 * back end's stored JSON shows the new state. rig.report feeds a gateway report back in, so a test
 * can watch the UI follow it. Everything is checked through waitFor because broker and HTTP
 * traffic arrive asynchronously. setUp builds the rig and tearDown closes it, so no seeded data or
 * recorded command carries from one test to the next.
 */
package com.welvetro.mindor.business.gatewaynew;

import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.gateway.GateSigPlugActivity;
import com.welvetro.mindor.business.gateway.GateTDQPlugActivity;
import com.welvetro.mindor.business.gateway.GatewayRig;
import com.welvetro.mindor.business.main.WifiGateFragment;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Wi-Fi gateway home and the sub-device screens it opens, against the stand-in back end and
 *  the real broker, with the test client in the gateway's place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class GateWayHomeTest {
    /**
     * Rebuilt for every test. It holds the seeded gateways and records each command the app sends,
     * which the tests search as plain strings.
     */
    private GatewayRig rig;

    @Before
    public void setUp() throws Exception {
        // G1 is seeded with state "2" and G2 with state "0". The first test relies on G2 being the
        // offline one, and every test relies on the home opening on G1's devices.
        rig = new GatewayRig();
        rig.gateway("G1", "客厅网关", "2");
        rig.gateway("G2", "卧室网关", "0");
    }

    @After
    public void tearDown() throws Exception {
        // Releases what the rig opened, so the next test's rig starts empty.
        rig.close();
    }

    /**
     * Waits until the adapter has more than i items and the RecyclerView has laid out more than i
     * children. Only then does it return child i. The child-count check matters because getChildAt
     * returns null for a row the adapter knows about but the layout has not bound yet. i is a
     * position among the laid-out children, so this only reaches rows that are on screen.
     */
    private static View row(RecyclerView rv, int i) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i && rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    /** The home, started the way the gateway tab starts it (no extras), once its grid is loaded. */
    private static GateWayHome home() {
        // setup() runs create, start and resume. Waiting for row 0 then makes sure G1's device
        // list has arrived before any caller taps.
        GateWayHome home = Robolectric.buildActivity(GateWayHome.class).setup().get();
        row(home.findViewById(R.id.rvDevice), 0);
        return home;
    }

    /**
     * Returns the same home so a call can chain straight into next() or nextIntent().
     */
    private static GateWayHome rowClicked(GateWayHome home, int i) {
        row(home.findViewById(R.id.rvDevice), i).performClick();
        return home;
    }

    /** The screen a tap on the first device of the home's grid opens. */
    private static <T extends Activity> T openFirstDevice(Class<T> screen) {
        return next(rowClicked(home(), 0), screen);
    }

    /**
     * Meant for waitFor loops: a failed request counts as "not yet", so polling goes on instead of
     * the test aborting. matches() must match the whole body, which is why callers wrap their
     * pattern in .*. The [^}]* between unicast and the state keeps both inside one JSON object.
     */
    private boolean backendHas(String path, String regex) {
        try {
            return rig.get(path).matches(regex);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void gatewayTabCountsOnlineDevicesAndHomeListsSubDevicesSwitchesThemRunsAndEditsScenesAndRefusesAnOfflineGateway() throws Exception {
        // Three sub-devices go on G1 and one on G2, four in all. With G2 offline only G1's three
        // count as online, which gives the 4 and 3 the gateway tab must show.
        rig.sub("G1", "ACC131", "灯带", "02 01", 0);
        rig.sub("G1", "B1C131", "吊灯", "03 01", 0);
        rig.sub("G1", "A7C131", "随意贴", "04 01", 0);
        rig.sub("G2", "ACC131", "卧室灯", "02 01", 0);
        ((App) RuntimeEnvironment.getApplication()).initSdk();   // the mesh, made once the user consents
        // A bare FragmentActivity hosts WifiGateFragment, so the counts can be read without the
        // home shell around it.
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WifiGateFragment()).commitNow();
        TextView counts = tab.findViewById(R.id.tvCountTip);
        // Waits on the prefix because the text is only filled in once the gateway list has loaded.
        waitFor(() -> counts.getText().toString().startsWith("网关数量"));
        assertEquals("网关数量：2个\n设备总数：4个  在线设备：3个", counts.getText().toString());  // G2 is offline

        // The grid holds two of G1's three devices while the llSui strip is shown, as the next
        // checks expect.
        GateWayHome home = home();
        RecyclerView grid = home.findViewById(R.id.rvDevice);
        View lamp = row(grid, 1);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSui).getVisibility());

        // One tap must produce this exact command on G1's topic, and then the back end must store
        // state 1 for unicast 02 01. Both are polled.
        row(grid, 0).findViewById(R.id.tvSwitch).performClick();
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 02 01 82 02 01"));
        waitFor(() -> backendHas("api/home/gw/getAllGateway?gateway=G1", ".*\"unicast\":\"02 01\"[^}]*\"state\":1.*"));
        // A report naming 03 01 is fed in as if from the gateway. The second row's switch turning
        // selected shows the UI followed a report, not a tap.
        rig.report("G1", "24 00 91 81 03 01 00 00 82 04 01");
        waitFor(() -> row(grid, 1).findViewById(R.id.tvSwitch).isSelected());

        RecyclerView scenes = home.findViewById(R.id.rvScene);
        // Waiting for a third scene row makes sure the scenes are loaded before edit mode is
        // entered.
        row(scenes, 2);
        // Once llSceneEdit is on, a tap on scene 0 opens GateSceneActivity.
        home.findViewById(R.id.llSceneEdit).performClick();
        row(scenes, 0).performClick();
        GateSceneActivity scene = next(home, GateSceneActivity.class);
        RecyclerView members = scene.findViewById(R.id.rvDevice);
        // Toggles the third member. The check further down expects unicast 04 01 to be active in
        // scene model 1 afterwards.
        row(members, 2).findViewById(R.id.tvSwitch).performClick();
        ((ViewGroup) scene.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        waitFor(scene::isFinishing);
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 46 01 00"));
        assertTrue(rig.get("api/app/gw/voice/getGatewayModelDeviceList?gatewayId=G1&modelId=1")
                .matches(".*\"unicast\":\"04 01\"[^}]*\"isActive\":1.*"));

        // The second gateway row is G2, the offline one.
        row(home.findViewById(R.id.rvGateHome), 1).performClick();
        home.findViewById(R.id.sAllOn).performClick();
        // The toast shows the refusal. The fixed sleep gives any stray command time to arrive,
        // because the absence of a command cannot be polled for.
        waitFor(() -> "离线设备无法操作".equals(Ui.toast()));
        Thread.sleep(300);
        assertFalse(rig.commands.contains("/GWD001/G2/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 02 01 00"));
    }

    @Test
    public void twoGangSwitchOpenedFromTheHomeSwitchesItsSecondButtonAndShowsTheReportedFirst() throws Exception {
        // The two-gang switch is seeded first, so it is the row 0 that openFirstDevice taps.
        rig.sub("G1", "ACC132", "双开", "06 01", 0);
        rig.sub("G1", "ACC131", "灯带", "02 01", 0);
        GateSwitch2PlugActivity swt = openFirstDevice(GateSwitch2PlugActivity.class);
        // The second button is expected to go out as 07 01, one above the device's own 06 01, in
        // both the command and the stored isOn.
        swt.findViewById(R.id.rlSwt2).performClick();
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 07 01 82 02 01"));
        waitFor(() -> backendHas("api/home/gw/getAllGateway?gateway=G1", ".*\"unicast\":\"07 01\"[^}]*\"isOn\":1.*"));
        // A report for 06 01 lights the first button and sets its label to the room plus "on".
        rig.report("G1", "24 00 91 81 06 01 00 00 82 04 01");
        waitFor(() -> swt.findViewById(R.id.rlSwt1).isSelected());
        assertEquals("客厅｜已开启", ((TextView) swt.findViewById(R.id.tvSwitch1)).getText().toString());
    }

    @Test
    public void eachOtherSwitchScreenOpenedFromTheHomeSendsItsButtonToTheGatewayAndKeepsTheState() throws Exception {
        Object[][] screens = {  // pid, unicast, screen, button tapped, button's address, byte sent, state kept
                {"ACC133", "10 01", GateSwitch3PlugActivity.class, R.id.rlSwt3, "12 01", "01", 1},
                {"ACC134", "14 01", GateSwitch4PlugActivity.class, R.id.rlSwt4, "17 01", "01", 1},
                {"A5C131", "18 01", GateSigPlugActivity.class, R.id.rlSwt1, "18 01", "01", 1},
                {"A4C138", "1A 01", GateTDQPlugActivity.class, R.id.llSwitch, "1A 01", "01", 1},
                {"AFC131", "1C 01", GateCardPowerActivity.class, R.id.llSwitch, "1C 01", "01", 1},
                {"B2C131", "20 01", GateBPQ001Activity.class, R.id.llSwitch, "20 01", "01", 0}};  // BPQ001: state 0 shows on, 01 turns it off
        // Rows are seeded in table order, so grid row i matches screens[i].
        for (Object[] s : screens) rig.sub("G1", (String) s[0], "设备" + s[0], (String) s[1], 0);
        GateWayHome home = home();
        for (int i = 0; i < screens.length; i++) {
            Object[] s = screens[i];
            // Each screen is built from the intent that row's tap started, with its class taken
            // from the table. This keeps one loop for every device type.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                    ((Class<?>) s[2]).asSubclass(Activity.class), nextIntent(rowClicked(home, i))).setup();
            opened.get().findViewById((Integer) s[3]).performClick();
            // The expected command ends with the button address and sent byte. For the BPQ001 row
            // that is "20 01 82 02 01", while the stored isOn must be 0.
            waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 " + s[4] + " 82 02 " + s[5]));
            waitFor(() -> backendHas("api/home/gw/getAllGateway?gateway=G1", ".*\"unicast\":\"" + s[4] + "\"[^}]*\"isOn\":" + s[6] + ".*"));
            // Each screen is torn down before the next row is tapped, so only one device screen is
            // live at a time.
            opened.pause().stop().destroy();
        }
    }

    @Test
    public void bodySensorShowsTodaysTriggersOfThatSensorOnly() throws Exception {
        // The body sensor is row 0. The door sensor's record on 0B 01 checks that the history is
        // filtered by device.
        rig.sub("G1", "A8C131", "人体感应", "0A 01", 0);
        rig.sub("G1", "A9C131", "门磁", "0B 01", 0);
        // Dates are built from the run day, so "today" holds whenever the test runs, and the
        // record from a day earlier must be left out.
        String today = LocalDate.now().toString();
        rig.record("G1", "0A 01", "有人经过", today + " 08:00:00");
        rig.record("G1", "0A 01", "有人经过", today + " 21:30:00");
        rig.record("G1", "0A 01", "昨日记录", LocalDate.now().minusDays(1) + " 09:00:00");
        rig.record("G1", "0B 01", "门已打开", today + " 10:00:00");
        GateBodySceneActivity body = openFirstDevice(GateBodySceneActivity.class);
        body.findViewById(R.id.llBody).performClick();
        GateSceneHisActivity his = next(body, GateSceneHisActivity.class);
        RecyclerView list = his.findViewById(R.id.rvHis);
        // Only 0A 01's two records from today remain. Row 1 holding 21:30 fixes the order as
        // earliest first.
        assertEquals(today + " 21:30:00", ((TextView) row(list, 1).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("有人经过", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void curtainAndItsPasterOpenStopAndCloseThroughTheGatewayAndTheOpenStateIsKept() throws Exception {
        rig.sub("G1", "AEC131", "窗帘", "0C 01", 0);
        rig.sub("G1", "ACC131", "灯带", "02 01", 0);
        rig.sub("G1", "A6C131", "窗帘贴", "30 01", 0);
        // Gives the paster at 30 01 three keys with their own unicasts. The third key's 32 01 is
        // what the paster command must carry.
        rig.paper("G1", "30 01", "[{\"unicast\":\"30 01\",\"name\":\"开\"},{\"unicast\":\"31 01\",\"name\":\"停\"},"
                + "{\"unicast\":\"32 01\",\"name\":\"关\"}]", "[]");
        GateWayHome home = home();
        GateCurtainNormalActivity curtain = next(rowClicked(home, 0), GateCurtainNormalActivity.class);
        // Open, stop and close are tapped back to back. containsAll below ignores arrival order:
        // stop goes to 0D 01, while open and close go to 0C 01 with 01 and 00.
        curtain.findViewById(R.id.llOpen).performClick();
        curtain.findViewById(R.id.llStop).performClick();
        curtain.findViewById(R.id.llColse).performClick();
        String to = "/GWD001/G1/C1/ WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ";
        waitFor(() -> rig.commands.containsAll(java.util.List.of(to + "0C 01 82 02 01", to + "0D 01 82 02 01", to + "0C 01 82 02 00")));
        // After the close tap, the stored isOn for 0C 01 must still be 1.
        waitFor(() -> backendHas("api/home/gw/getAllGateway?gateway=G1", ".*\"unicast\":\"0C 01\"[^}]*\"isOn\":1.*"));

        // The paster is in the rvSui strip, not the device grid.
        row(home.findViewById(R.id.rvSui), 0).performClick();
        GateCurtain3SuiyiActivity paster = next(home, GateCurtain3SuiyiActivity.class);
        paster.findViewById(R.id.llColse).performClick();   // the paster's third key
        // Unlike the device buttons, this key goes out as HCI_CURTAIN_CMD.
        waitFor(() -> rig.commands.contains("/GWD001/G1/C1/ WY+MESH=HCI_CURTAIN_CMD:e8 ff 00 00 00 00 02 01 01 32 82 02 01"));
    }

    @Test
    public void voiceControllerGetsASwitchButtonBoundUnderTheChosenVoiceType() throws Exception {
        // The voice controller is row 0. The two-gang switch supplies the button that gets bound.
        rig.sub("G1", "ADC131", "语音控制器", "0E 01", 0);
        rig.sub("G1", "ACC132", "双开", "06 01", 0);
        // Type 2, 風扇 as seeded, is row 1 in the type list picked below and is the label the bound
        // row must show.
        rig.voiceType(1, "灯");
        rig.voiceType(2, "风扇");
        // Kept as a controller so pause and resume can later make the screen reload its bound
        // list.
        ActivityController<GateVoiceActivity> voicing = Robolectric.buildActivity(GateVoiceActivity.class,
                nextIntent(rowClicked(home(), 0))).setup();
        GateVoiceActivity voice = voicing.get();
        waitFor(() -> "暂未关联设备".equals(((TextView) voice.findViewById(R.id.tvRelateTip)).getText().toString()));
        voice.findViewById(R.id.llRelate).performClick();
        AddVoiceDeviceActivity add = next(voice, AddVoiceDeviceActivity.class);
        RecyclerView offered = add.findViewById(R.id.rv_activity_brand);
        // Row 1 of the offered list is the button the back end must afterwards hold as
        // chlidUnicast 07 01.
        row(offered, 1).performClick();
        VoiceTypeCheckActivity type = next(add, VoiceTypeCheckActivity.class);
        row(type.findViewById(R.id.rvType), 1).performClick();
        type.findViewById(R.id.tvSave).performClick();
        waitFor(type::isFinishing);
        // Pausing and resuming makes the screen fetch the bound devices again, which is how the
        // new binding appears.
        voicing.pause().resume();
        waitFor(() -> "已关联1个设备".equals(((TextView) voice.findViewById(R.id.tvRelateTip)).getText().toString()));
        View bound = row(voice.findViewById(R.id.rvDevice), 0);
        assertEquals("风扇｜客厅", ((TextView) bound.findViewById(R.id.tvTip)).getText().toString());
        // The query carries the space in 0E 01 as %20.
        assertTrue(rig.get("api/voice/gw/getGatewayVoiceGroups?gateway=G1&unicast=0E%2001").contains("\"chlidUnicast\":\"07 01\""));

        bound.performClick();
        GateVoiceDetailActivity detail = next(voice, GateVoiceDetailActivity.class);
        detail.findViewById(R.id.llUnbind).performClick();
        // Idling the main looper lets the confirm dialog be committed before its view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) detail.getSupportFragmentManager().getFragments().get(0)).requireView().findViewById(R.id.tvOk).performClick();
        waitFor(detail::isFinishing);
        voicing.pause().resume();
        waitFor(() -> "暂未关联设备".equals(((TextView) voice.findViewById(R.id.tvRelateTip)).getText().toString()));
    }
}
