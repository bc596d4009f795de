/*
 * Robolectric tests that open wall-switch, gateway, operation-log and paster-binding screens and
 * check what they show and send. A fresh DeviceRig connects devices, opens their pages, injects
 * broker reports, records outgoing commands in `rig.commands`, and serves back-end data taken from
 * `rig.extras`. Tests poll the UI with `waitFor` and wait on commands with `rig.awaitCommand`.
 * Some tests query the back end directly through `keys`. Sticky EventBus posts and the static
 * `App.backendOverride` are shared process state, so each test sets what its pages read before
 * building them.
 */
package com.welvetro.mindor.business.plug;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.ble.mesh.activity.GetJoinActivity;
import com.telink.ble.mesh.activity.GetSuiActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.welvetro.mindor.business.gatewaynew.GateWayHome;
import com.welvetro.mindor.business.plug.bwd002.BWD002GatewayActivity;
import com.welvetro.mindor.business.widget.PlugOfflineDialog;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.SceneOp;
import com.welvetro.mindor.entity.SceneRes;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/** Wall switches and the pages they lead to, opened from the device list, state over the broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SwitchScreensTest {
    /**
     * A new rig per test, so commands, extras and connected devices never carry over between
     * tests.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    /**
     * Casts the view, so it fails with ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void twoGangSwitchShowsReportedStateAndSendsATap() throws Exception {
        // Two switches are connected so the page has another device besides `hall`.
        Device hall = DeviceRig.device("ZWT002", "走廊开关", true);
        rig.connect(hall, DeviceRig.device("ZWT001", "卧室开关", true));
        // A timing for button 2 (on at 07:00) is stored before the page opens, so the page's first
        // timing fetch finds it.
        OkGo.<String>post("https://prod.vendor.example/api/time/operateTiming").upJson(new Gson().toJson(Map.of("equipmentId",
                hall.equipmentId, "productId", "ZWT002", "swtBut", 2, "state", "1", "openIf", "1", "beginTime", "07:00"))).execute().close();
        SwitchZWT002PlugActivity screen = rig.open(SwitchZWT002PlugActivity.class, hall);
        // Opening the page makes it ask the switch for its state.
        rig.awaitCommand(hall, "WY+4SWITCH=Station");
        // Clock ids count from zero, so `llClock1` is the second button's clock.
        waitFor(() -> screen.findViewById(R.id.llClock1).isSelected()); // the second button's timer

        // The report lists one value per gang in order: "1,0" means the first gang is on and the
        // second off.
        rig.report(hall, "SWITCH+Station=1,0");
        waitFor(() -> text(screen, R.id.tvSwitch1).equals("客厅｜已开启"));
        assertEquals("客厅｜已关闭", text(screen, R.id.tvSwitch2));
        // Tapping the off second gang sends "4.2SWITCH=1". The label flips at once, since it is
        // checked right after the command without waiting for a report.
        screen.findViewById(R.id.rlSwt2).performClick();
        rig.awaitCommand(hall, "WY+4.2SWITCH=1");
        assertEquals("客厅｜已开启", text(screen, R.id.tvSwitch2));
    }

    @Test // one, three and four gangs; ZWT001 keeps the old "3.n" commands, the others "4.n"
    public void eachGangCountShowsItsLastGangAndCommandsIt() throws Exception {
        Device one = DeviceRig.device("ZWT001", "玄关", true), three = DeviceRig.device("ZWT003", "客厅", true),
                four = DeviceRig.device("ZWT004", "餐厅", true);
        rig.connect(one, three, four);
        // The one-gang page shows its state in `tvName1` with no room prefix, unlike the
        // multi-gang pages.
        Activity s1 = gang(SwitchZWT001PlugActivity.class, one, "SWITCH+Station=1", R.id.tvName1, "已开启");
        s1.findViewById(R.id.rlSwt1).performClick();
        // The command is the inverse of the last reported state: "1" was reported, so the tap
        // sends 0.
        rig.awaitCommand(one, "WY+3.1SWITCH=0");
        Activity s3 = gang(SwitchZWT003PlugActivity.class, three, "SWITCH+Station=0,0,1", R.id.tvSwitch3, "客厅｜已开启");
        s3.findViewById(R.id.rlSwt3).performClick();
        rig.awaitCommand(three, "WY+4.3SWITCH=0");
        // With "0,0,0,1", only the fourth gang is on, and the first stays off.
        Activity s4 = gang(SwitchZWT004PlugActivity.class, four, "SWITCH+Station=0,0,0,1", R.id.tvSwitch4, "客厅｜已开启");
        assertEquals("客厅｜已关闭", text(s4, R.id.tvSwitch1));
        s4.findViewById(R.id.rlSwt4).performClick();
        rig.awaitCommand(four, "WY+4.4SWITCH=0");
    }

    /**
     * Opens the page, injects one report and blocks until the given view shows the expected text.
     * It returns the activity so the caller can then tap a gang.
     */
    private Activity gang(Class<? extends Activity> screen, Device d, String report, int shown, String expected) throws Exception {
        Activity a = rig.open(screen, d);
        rig.report(d, report);
        waitFor(() -> text(a, shown).equals(expected));
        return a;
    }

    @Test // offline device
    public void offlineSwitchRefusesTapsUntilItReports() throws Exception {
        // The third argument is false, so the device starts offline.
        Device old = DeviceRig.device("swt002", "书房开关", false);
        rig.connect(old);
        SwitchPlugActivity screen = rig.open(SwitchPlugActivity.class, old);
        // The offline state shows up as a PlugOfflineDialog fragment.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlugOfflineDialog));
        screen.findViewById(R.id.rlSwt1).performClick();
        // Idling 300 ms gives any send a chance to be recorded before its absence is checked.
        // Entries in `rig.commands` are the "C1" topic and the command joined by a space.
        Ui.idle(300);
        assertFalse(rig.commands.contains(DeviceRig.topic(old, "C1") + " WY+3.1SWITCH=1"));

        // The older switch reports in "+3.1SW:n" form. Once a report arrives, taps are accepted
        // and send the inverse state.
        rig.report(old, "+3.1SW:1");
        waitFor(() -> text(screen, R.id.tvSwitch1).endsWith("｜已开启"));
        screen.findViewById(R.id.rlSwt1).performClick();
        rig.awaitCommand(old, "WY+3.1SWITCH=0");
    }

    @Test // countdown of a one-gang switch
    public void countdownIsSetAndClosedFromTheSwitchPage() throws Exception {
        Device one = DeviceRig.device("swt001", "过道开关", true);
        rig.connect(one);
        SwitchPlugActivity screen = rig.open(SwitchPlugActivity.class, one);
        View clock = screen.findViewById(R.id.llClock2);
        // Sets a countdown of 1 h 30 min on the second clock view.
        Ui.pickTime(clock, 1, 30);
        waitFor(clock::isSelected);
        waitFor(() -> screen.findViewById(R.id.llCountTime2).getVisibility() == View.VISIBLE);
        // The tip says the countdown will switch on, because no report has turned the switch on.
        assertEquals("倒计时开", text(screen, R.id.tvCountTip2)); // the switch is off

        // Tapping a selected clock opens a dialog whose cancel button offers to close the
        // countdown rather than set a new one.
        clock.performClick();
        TextView close = screen.findViewById(R.id.btnCancel);
        assertEquals("关闭倒计时", close.getText().toString());
        close.performClick();
        waitFor(() -> !clock.isSelected());
    }

    @Test
    public void operationLogListsVisibleEntriesByDayWithinEachRange() throws Exception {
        Device plug = DeviceRig.device("XPS001", "客厅插座", true);
        // Entries fall on two days: today and ten days back.
        String today = LocalDate.now().toString(), earlier = LocalDate.now().minusDays(10).toString();
        // One of today's entries has visible 0 and must not be listed.
        rig.extras.put(plug, Map.of("logs", List.of(
                Map.of("content", "APP开启", "createDate", today, "createTimePoint", "08:00", "visible", 1),
                Map.of("content", "APP关闭", "createDate", today, "createTimePoint", "09:00", "visible", 1),
                Map.of("content", "心跳", "createDate", today, "createTimePoint", "09:30", "visible", 0),
                Map.of("content", "定时开启", "createDate", earlier, "createTimePoint", "07:00", "visible", 1))));
        rig.connect(plug);
        EventBus.getDefault().postSticky(plug); // as the edit page does before opening the log
        LogHisActivity log = Robolectric.buildActivity(LogHisActivity.class).setup().get();
        List<RecyclerView> tabs = new ArrayList<>();
        waitFor(() -> {
            tabs.clear();
            for (Fragment f : log.getSupportFragmentManager().getFragments())
                tabs.add(f.requireView().findViewById(R.id.rvHis));
            // Three tabs come up. The month tab has two rows, one per day: today and ten days ago.
            // Rows count days, not entries, so today's two visible entries make one row.
            return tabs.size() == 3 && tabs.get(2).getAdapter().getItemCount() == 2;
        });
        assertEquals(1, tabs.get(0).getAdapter().getItemCount()); // today: one day
        // The 7-day tab leaves out the entry from ten days ago.
        assertEquals(1, tabs.get(1).getAdapter().getItemCount()); // 7 days: still today only
    }

    @Test // refused (404) while the back end lacks the device, then unreachable: the next pull still refreshes
    public void operationLogRefreshesAgainAfterARefusalOrADroppedNetwork() throws Exception {
        Device plug = DeviceRig.device("XPS001", "客厅插座", true);
        // The list is mutable, so an entry added later can reach a later pull through the same
        // extras map.
        List<Map<String, Object>> logs = new ArrayList<>(List.of(Map.of("content", "APP开启",
                "createDate", LocalDate.now().toString(), "createTimePoint", "08:00", "visible", 1)));
        rig.extras.put(plug, Map.of("logs", logs));
        EventBus.getDefault().postSticky(plug);
        LogHisActivity log = Robolectric.buildActivity(LogHisActivity.class).setup().get();
        waitFor(() -> log.getSupportFragmentManager().getFragments().size() == 3);
        // Lets the first loads finish before a refresh is started.
        loaded();
        View month = log.getSupportFragmentManager().getFragments().get(2).requireView();
        RecyclerView days = month.findViewById(R.id.rvHis);
        // Registers the device on the back end only now, so the loads made on opening happen
        // before it is known.
        rig.seed(plug);
        ((SmartRefreshLayout) month.findViewById(R.id.smFresh)).autoRefresh();
        waitFor(() -> days.getAdapter().getItemCount() == 1);

        // Port 1 on loopback accepts no connection, so this refresh fails at the network.
        App.backendOverride = HttpUrl.parse("http://127.0.0.1:1"); // the network drops
        ((SmartRefreshLayout) month.findViewById(R.id.smFresh)).autoRefresh();
        loaded();
        // Points requests back at the rig's back end before the next pull.
        App.backendOverride = HttpUrl.parse(rig.backend.url());
        logs.add(Map.of("content", "定时开启", "createDate", LocalDate.now().minusDays(10).toString(), "createTimePoint", "07:00", "visible", 1));
        ((SmartRefreshLayout) month.findViewById(R.id.smFresh)).autoRefresh();
        // Two day rows prove the pull after both failures still refreshed and picked up the new
        // older entry.
        waitFor(() -> days.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pasterButtonIsBoundToTheChosenSwitchButton() throws Exception {
        switchWithTwoPasters("ZWT002", "走廊开关");
        PlugSuiCheckActivity check = Robolectric.buildActivity(PlugSuiCheckActivity.class).setup().get();
        // Rows count from zero while the button extra counts from one, so row 1 starts the next
        // page with btn 2.
        tapRow(check.findViewById(R.id.rvBtnList), 1);
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("btn", 0));

        GetSuiActivity sui = Robolectric.buildActivity(GetSuiActivity.class, next).setup().get();
        RecyclerView keys = sui.findViewById(R.id.rv_group);
        // The first paster's two power items give two keys.
        waitFor(() -> keys.getAdapter().getItemCount() == 2);
        assertEquals("床头贴", sui.getTitle().toString());
        tapRow(keys, 1);
        // Selecting a key selects only that row.
        waitFor(() -> row(keys, 1).findViewById(R.id.tvSwitch).isSelected());
        assertFalse(row(keys, 0).findViewById(R.id.tvSwitch).isSelected());

        // Moves to the second paster, which has a single key.
        sui.findViewById(R.id.tv_sui).performClick(); // next paster
        assertEquals("门口贴", sui.getTitle().toString());
        assertEquals(1, keys.getAdapter().getItemCount());
    }

    /** A wall switch and two paster buttons on gateways (three keys), the switch posted as the title bar's pop-up does. */
    private Device switchWithTwoPasters(String productId, String note) throws Exception {
        // The desk paster sits on gateway G1 at unicast 0005 with keys 0006 and 0007. The door
        // paster sits on G2 at 0010 with key 0011. Both use pid A7C131.
        Device sw = DeviceRig.device(productId, note, true);
        Device desk = DeviceRig.device("A7C131", "床头贴", true), door = DeviceRig.device("A7C132", "门口贴", true);
        rig.extras.put(desk, Map.of("gateway", "G1", "unicast", "0005", "pasterName", "床头贴", "name", "床头贴", "pid", "A7C131",
                "powerItems", "[{\"unicast\":\"0006\",\"name\":\"键1\"},{\"unicast\":\"0007\",\"name\":\"键2\"}]", "nodes", "[]"));
        rig.extras.put(door, Map.of("gateway", "G2", "unicast", "0010", "pasterName", "门口贴", "name", "门口贴", "pid", "A7C131",
                "powerItems", "[{\"unicast\":\"0011\",\"name\":\"键1\"}]")); // no nodes yet
        rig.connect(sw, desk, door);
        // Posted sticky so pages built afterwards find the switch on the bus.
        EventBus.getDefault().postSticky(sw);
        return sw;
    }

    /** A paster page the switch's pop-up would open for a button, with the extras it passes. */
    private <T extends Activity> T pasterPage(Class<T> screen, Device sw, int btn) {
        // The page reads user, device, product and the one-based button number from these extras.
        Intent intent = new Intent(rig.app, screen).putExtra("userId", sw.userId).putExtra("equipmentId", sw.equipmentId)
                .putExtra("productId", sw.productId).putExtra("btn", btn);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A scene operation on the back end's paster keys of a switch button; answers the button's keys. */
    private static String keys(Device sw, int btn, String type, String gateway, String unicast) {
        // Type "get" with null gateway and unicast reads the keys bound to the button, while "uma"
        // is used here to bind one key before a page opens.
        SceneOp op = new SceneOp();
        op.equipmentId = sw.equipmentId;
        op.productId = sw.productId;
        op.btn = btn;
        op.type = type;
        op.gateway = gateway;
        op.unicast = unicast;
        // The response is closed by try-with-resources. IOException is rethrown unchecked so the
        // call can run inside `waitFor` lambdas.
        try (okhttp3.Response r = OkGo.<String>post("https://api.example/api/sc/sceneGatewayOperation").params("data", new Gson().toJson(op)).execute()) {
            return new Gson().fromJson(r.body().string(), SceneRes.class).data.models;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test // the paster page's variant nothing starts: the keys of each paster, one bound to the second button
    public void pasterKeyIsBoundToTheSecondButtonOnTheBackEnd() throws Exception {
        Device sw = switchWithTwoPasters("ZWT002", "走廊开关");
        PlugSuiSetActivity set = pasterPage(PlugSuiSetActivity.class, sw, 2);
        RecyclerView keys = set.findViewById(R.id.rv_activity_room);
        waitFor(() -> keys.getAdapter().getItemCount() == 2);
        assertEquals("床头贴", set.getTitle().toString());
        tapRow(keys, 1);
        // Polls the back end until key 0007, under parent 0005, is bound to button 2.
        waitFor(() -> keys(sw, 2, "get", null, null).contains("\"unicast\":\"0007\",\"parentUnicast\":\"0005\""));
        assertTrue(row(keys, 1).findViewById(R.id.tvSwitch).isSelected());
        set.findViewById(R.id.tvSui).performClick(); // next paster
        assertEquals("门口贴", set.getTitle().toString());
        // The label counts pasters, so "(2/2)" shows the second of two.
        assertEquals("切换遥控(2/2)", text(set, R.id.tvSui));
        // With requests failing, a key tap must still dismiss the loading dialog.
        App.backendOverride = HttpUrl.parse("http://127.0.0.1:1"); // the network drops
        tapRow(keys, 0);
        waitFor(() -> set.getSupportFragmentManager().getFragments().isEmpty()); // the loading dialog closes
    }

    @Test // the linkage page's variant nothing starts: the keys bound to the third button, one unbound
    public void keysBoundToAButtonAreListedAndOneIsUnbound() throws Exception {
        Device sw = switchWithTwoPasters("ZWT003", "客厅三开");
        // Binds key 0006 on G1 and key 0011 on G2 to button 3 before the page loads.
        keys(sw, 3, "uma", "G1", "0006");
        keys(sw, 3, "uma", "G2", "0011");
        PlugSuiRelateActivity relate = pasterPage(PlugSuiRelateActivity.class, sw, 3);
        RecyclerView keys = relate.findViewById(R.id.rvRelate);
        waitFor(() -> keys.getAdapter().getItemCount() == 2);
        // Each row name joins the paster name and the key name.
        assertEquals("床头贴键1", ((TextView) row(keys, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("门口贴键1", ((TextView) row(keys, 1).findViewById(R.id.tvName)).getText().toString());
        tapRow(keys, 0);
        // Runs pending main-thread work so the confirmation dialog is attached before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) relate.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tvCancel).performClick(); // labelled 确定
        waitFor(() -> keys.getAdapter().getItemCount() == 1);
        assertEquals("门口贴键1", ((TextView) row(keys, 0).findViewById(R.id.tvName)).getText().toString());
        // The back end no longer lists the unbound key.
        assertFalse(keys(sw, 3, "get", null, null).contains("0006"));
    }

    @Test
    public void gatewayPageRunsAScene() throws Exception {
        Device gate = DeviceRig.device("BWD002", "网关", true);
        // A second gateway is connected alongside the one being opened.
        rig.connect(gate, DeviceRig.device("BWD003", "二楼网关", true));
        BWD002GatewayActivity screen = rig.open(BWD002GatewayActivity.class, gate);
        screen.findViewById(R.id.llHome).performClick();
        // The label changes as soon as the scene is tapped, before the command is confirmed.
        assertEquals("正在执行", text(screen, R.id.tvHome));
        rig.awaitCommand(gate, "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 42 02 00");
        // After one simulated second the running label is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.tvHome).getVisibility());

        screen.findViewById(R.id.llGate).performClick();
        // The gateway tile starts GateWayHome for the same equipment id.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(GateWayHome.class.getName(), home.getComponent().getClassName());
        assertEquals(gate.equipmentId, home.getStringExtra("equipmentId"));
    }

    @Test
    public void linkageJoinsAPasterKeyToTheThirdButtonAndUnbindsAll() throws Exception {
        switchWithTwoPasters("ZWT003", "客厅三开");
        PlugSuiRelateCheckActivity check = Robolectric.buildActivity(PlugSuiRelateCheckActivity.class).setup().get();
        // Row index 2 is the third button.
        tapRow(check.findViewById(R.id.rvBtnList), 2);
        Intent third = shadowOf(check).getNextStartedActivity();
        GetJoinActivity join = Robolectric.buildActivity(GetJoinActivity.class, third).setup().get();
        RecyclerView keys = join.findViewById(R.id.rv_relate);
        // Three keys: two from the desk paster and one from the door paster.
        waitFor(() -> keys.getAdapter().getItemCount() == 3);

        tapRow(keys, 2);
        waitFor(() -> joined(keys, 2));
        loaded(); // the join is saved
        // Joining one key leaves the other rows unjoined.
        assertFalse(joined(keys, 0));
        ((CommonTitleBar) join.findViewById(R.id.title_bar)).getRightTextView().performClick();
        waitFor(() -> !join.getSupportFragmentManager().getFragments().isEmpty());
        DialogFragment confirm = (DialogFragment) join.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tvCancel).performClick(); // labelled 确定
        waitFor(() -> !joined(keys, 2));

        tapRow(keys, 2);                                    // joined again, then the switch's one-tap unbind
        waitFor(() -> joined(keys, 2));
        loaded(); // the join is saved
        ((CommonTitleBar) check.findViewById(R.id.titleBar)).getRightTextView().performClick();
        waitFor(() -> !check.getSupportFragmentManager().getFragments().isEmpty());
        ((DialogFragment) check.getSupportFragmentManager().getFragments().get(0)).requireView().findViewById(R.id.tvCancel).performClick();
        // The dialog closes once the unbind request ends.
        waitFor(() -> check.getSupportFragmentManager().getFragments().isEmpty());
        // A fresh page built from the same intent reads the state again, showing the unbind was
        // stored rather than only shown.
        RecyclerView again = Robolectric.buildActivity(GetJoinActivity.class, third).setup().get().findViewById(R.id.rv_relate);
        waitFor(() -> again.getAdapter().getItemCount() == 3);
        assertFalse(joined(again, 2));
    }

    /**
     * This page marks joined keys on `tv_switch`, not on the `tvSwitch` id used by the paster
     * pages.
     */
    private static boolean joined(RecyclerView keys, int row) {
        return row(keys, row).findViewById(R.id.tv_switch).isSelected();
    }
}
