/*
 * Walks the new IR hub screens end to end against the back end that the IrRig rule starts, using
 * the Ui helpers to wait on adapters that fill asynchronously, tap list rows and take the activity
 * each tap starts. Remotes are either created through the screens or seeded with rig.newRemote,
 * and results are read back with rig.newRemote(i) and rig.call, so the assertions check what the
 * app sent as well as what it shows. Index 0 of the back end's mode list is the first remote
 * added, and the tests rely on that order.
 */
package com.welvetro.mindor.business.irnew;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.AddBrandRcActivity;
import com.example.rcui.BrandConnectActivity;
import com.example.rcui.RcBrandFourActivity;
import com.example.rcui.RcSelectorActivity;
import com.example.rcui.RcStyleDeviceActivity;
import com.example.rcui.TimeThreeActivity;
import com.example.rcui.irnew.RcGetJoinActivity;
import com.example.rcui.irnew.RcGetSuiActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.irold.IrRig;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The new IR hub ("irc/hac"): adding a remote by hub, type and brand, the list, the air conditioner and other remotes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IrNewScreensTest {
    /**
     * The rule runs around each test, so every test starts with a fresh user, two rooms and two
     * hubs, and the server is stopped afterwards.
     */
    @Rule
    public final IrRig rig = new IrRig();

    /**
     * A typed lookup, so the waitFor lambdas can read a list's adapter without casting.
     */
    private static RecyclerView list(View in, int id) {
        return in.findViewById(id);
    }

    /** The IR tab's list, then the remote at position opened as a tap on its card opens it. */
    private IrNewActivity open(int position, int expected) throws Exception {
        // A new host on each call reloads the list from the back end, so opening again after a
        // change sees the updated remote. Waiting for the exact expected count keeps the tap from
        // landing on an older or partly loaded list.
        FragmentActivity host = IrRig.host(new IrNewFragment());
        waitFor(() -> list(host.getWindow().getDecorView(), R.id.rvList).getAdapter().getItemCount() == expected);
        tapRow(host.findViewById(R.id.rvList), position);
        return next(host, IrNewActivity.class);
    }

    @Test
    public void aRemoteIsConnectedByHubTypeAndBrandSavedUnderANameAndRoomListedByRoomSwitchedAndJoinedToAPasterKey() throws Exception {
        RcSelectorActivity hubs = Robolectric.buildActivity(RcSelectorActivity.class).setup().get();
        waitFor(() -> list(hubs.getWindow().getDecorView(), R.id.rv_online_devices).getAdapter() != null);
        // Row 1 is the second hub, so the saved remote must carry hub2's equipmentId, as checked
        // once saving has finished.
        tapRow(hubs.findViewById(R.id.rv_online_devices), 1);                    // 卧室红外
        RcStyleDeviceActivity types = next(hubs, RcStyleDeviceActivity.class);
        // Waiting for all seven device types, not just for an adapter, makes sure row 0 exists
        // before it is tapped.
        waitFor(() -> list(types.getWindow().getDecorView(), R.id.rv_activity_ir).getAdapter().getItemCount() == 7);
        tapRow(types.findViewById(R.id.rv_activity_ir), 0);                      // 空调
        RcBrandFourActivity brands = next(types, RcBrandFourActivity.class);
        waitFor(() -> list(brands.getWindow().getDecorView(), R.id.rv_ir_brand).getAdapter().getItemCount() == 3);
        tapRow(brands.findViewById(R.id.rv_ir_brand), 1);                        // 美的
        BrandConnectActivity connect = next(brands, BrandConnectActivity.class);
        connect.findViewById(R.id.btnConnect).performClick();
        // Connecting answers asynchronously, so the test waits until the next activity has been
        // queued before taking it.
        waitFor(() -> shadowOf(connect).peekNextStartedActivity() != null);
        AddBrandRcActivity save = next(connect, AddBrandRcActivity.class);
        EditText name = save.findViewById(R.id.et_product_name_activity_add_brand);
        // The name field comes prefilled from brand and type; the test replaces it and then picks
        // the second room row.
        assertEquals("美的空调", name.getText().toString());
        name.setText("卧室空调");
        ((ViewGroup) save.findViewById(R.id.list_activity_add_brand)).getChildAt(1).performClick();   // 卧室
        save.findViewById(R.id.tvComplete).performClick();
        // Waiting for the screen to finish makes sure the save request has gone out before the
        // back end is queried.
        waitFor(save::isFinishing);
        assertEquals(rig.hub2.equipmentId, rig.newRemote(0).get("equipmentId").getAsString());
        // A second remote in 客厅 lets the room filter show its effect: two cards under all rooms,
        // one after tapping 卧室.
        rig.newRemote("2", "201", "客厅电视", "客厅");

        FragmentActivity host = IrRig.host(new IrNewFragment());
        RecyclerView remotes = host.findViewById(R.id.rvList);
        waitFor(() -> remotes.getAdapter().getItemCount() == 2);
        // Two room tabs, matching the two rooms the rule added.
        assertEquals(2, list(host.getWindow().getDecorView(), R.id.rvRoom).getAdapter().getItemCount());
        tapRow(host.findViewById(R.id.rvRoom), 1);                              // 卧室
        waitFor(() -> remotes.getAdapter().getItemCount() == 1);
        View card = Ui.row(remotes, 0);
        assertEquals("卧室空调", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        // The card's switch sends the power key; both the back end's lastKey and the card's status
        // text are waited for, since the request and the reload run asynchronously.
        card.findViewById(R.id.ivSwitch).performClick();
        waitFor(() -> "开".equals(str(rig.newRemote(0).get("lastKey"))));
        waitFor(() -> "已开启".contentEquals(((TextView) Ui.row(remotes, 0).findViewById(R.id.tvStatus)).getText()));

        // a paster on a gateway: a key joined to the remote from its edit page shows in its linkage, until all are unbound
        rig.backend.addDevice(IrRig.USER, Map.of("gateway", "G1", "unicast", "04 01", "pasterName", "床头贴", "pid", "A7C132",
                "powerItems", "[{\"unicast\":\"04 01\",\"name\":\"键1\"},{\"unicast\":\"05 01\",\"name\":\"键2\"}]"));
        tapRow(remotes, 0);
        IrNewActivity remote = next(host, IrNewActivity.class);
        // The title bar's right button opens AddBrandRcActivity as the edit page for this remote.
        remote.<CommonTitleBar>findViewById(R.id.title_bar).getRightImageButton().performClick();
        AddBrandRcActivity edit = next(remote, AddBrandRcActivity.class);
        loaded(); // the pasters
        edit.findViewById(R.id.rlAddSui).performClick();
        RecyclerView keys = list(next(edit, RcGetSuiActivity.class).getWindow().getDecorView(), R.id.rv_group);
        waitFor(() -> keys.getAdapter().getItemCount() == 2);
        // Row 1 is the paster's second key, unicast "05 01"; tapping it toggles its selection on.
        Ui.row(keys, 1).performClick();                                             // 键2
        waitFor(() -> Ui.row(keys, 1).findViewById(R.id.tvSwitch).isSelected());
        edit.findViewById(R.id.rlSuiRelate).performClick();
        RcGetJoinActivity linkage = next(edit, RcGetJoinActivity.class);
        RecyclerView joined = linkage.findViewById(R.id.rvRelate);
        // The linkage list shows both keys of the paster, with only row 1 switched on; its name
        // joins paster and key names with a hyphen.
        waitFor(() -> joined.getAdapter().getItemCount() == 2 && Ui.row(joined, 1).findViewById(R.id.tv_switch).isSelected());
        assertEquals("床头贴-键2", ((TextView) Ui.row(joined, 1).findViewById(R.id.tv_name)).getText().toString());
        linkage.<CommonTitleBar>findViewById(R.id.ctb).getRightTextView().performClick();
        Ui.idle(0);
        IrRig.dialog(linkage).findViewById(R.id.tvCancel).performClick();              // labelled 确定: unbind all
        // Unbinding all goes through a request, so the cleared switch is waited for rather than
        // asserted at once.
        waitFor(() -> !Ui.row(joined, 1).findViewById(R.id.tv_switch).isSelected());
    }

    /**
     * lastKey is absent until a key has been sent, so a null element maps to null and the equals
     * checks just fail until it appears instead of throwing.
     */
    private static String str(JsonElement e) {
        return e == null ? null : e.getAsString();
    }

    @Test
    public void theAirConditionerRefusesKeysWhileOffThenSwitchesOnWarmsUpChangesModeAndKeepsATimerAndACountdown() throws Exception {
        // Index 0 is the air conditioner (type 1) and index 1 the fan (type 5); open(0, 2) waits
        // until both are listed.
        rig.newRemote("1", "101", "客厅空调", "客厅");
        rig.newRemote("5", "501", "客厅风扇", "客厅");
        IrNewActivity screen = open(0, 2);
        RecyclerView keys = screen.findViewById(R.id.rvKey);
        waitFor(() -> keys.getAdapter().getItemCount() == 8);                    // 温度-, 温度+, 4 speeds, 2 directions
        // While the remote is off, temperature up must send nothing: after 300 ms of idling, the
        // back end still has no lastKey.
        Ui.row(keys, 1).findViewById(R.id.btnKey).performClick();
        Ui.idle(300);
        assertFalse(rig.newRemote(0).has("lastKey"));
        screen.findViewById(R.id.ivOpen).performClick();
        waitFor(() -> screen.findViewById(R.id.rl_air_mode).getVisibility() == View.VISIBLE);
        Ui.row(keys, 1).findViewById(R.id.btnKey).performClick();   // 温度+
        // The operate code is checked on the back end and the 27°C label on the screen; the later
        // change to heating differs from this code only in its fifth field.
        waitFor(() -> "00,00,00,01,00,27,00,00".equals(rig.newRemote(0).get("rcOperateCode").getAsString()));
        waitFor(() -> "27°C".contentEquals(((TextView) screen.findViewById(R.id.mode_tmp)).getText()));
        screen.findViewById(R.id.llHot).performClick();                             // 制热
        waitFor(() -> "00,00,00,01,04,27,00,00".equals(rig.newRemote(0).get("rcOperateCode").getAsString()));
        waitFor(() -> screen.findViewById(R.id.llHot).isSelected() && !screen.findViewById(R.id.llAuto).isSelected());

        // The timer is picked at 08:30 and saved; opening the remote again through a fresh list
        // shows the hint, so it came from the back end and not from the earlier screen.
        screen.findViewById(R.id.llTime).performClick();
        TimeThreeActivity timer = next(screen, TimeThreeActivity.class);
        Ui.pickTime(timer.findViewById(R.id.rlOpenTime), 8, 30);
        timer.findViewById(R.id.btn_rc_save).performClick();
        waitFor(timer::isFinishing);
        IrNewActivity again = open(0, 2);
        TextView hint = again.findViewById(R.id.tvTime);
        waitFor(() -> "08:30开".contentEquals(hint.getText()) && hint.getVisibility() == View.VISIBLE);
        // A countdown of 1:30 is set; the back end's delays must hold it with that executeTime.
        Ui.pickTime(again.findViewById(R.id.llDelay), 1, 30);                                  // switched on: a countdown to off
        waitFor(() -> String.valueOf(rig.call("api/irc/hac/findById", "id", rig.newRemote(0).get("infraredBinId").getAsString())
                .getAsJsonObject("data").get("delays")).contains("\"executeTime\":\"01:30\",\"createTime\""));
        // The label accepts 01:29 or 01:30 because the countdown may have ticked between being set
        // and being read.
        waitFor(() -> ((TextView) again.findViewById(R.id.tvDelay)).getText().toString().matches("01:(29|30):\\d\\d后执行"));
    }

    @Test
    public void otherRemotesSendTheirKeyCardsOnceSwitchedOn() throws Exception {
        rig.newRemote("1", "101", "客厅空调", "客厅");
        rig.newRemote("5", "501", "客厅风扇", "客厅");
        // Position 1 is the fan, whose template gives five key cards.
        IrNewActivity screen = open(1, 2);
        RecyclerView keys = screen.findViewById(R.id.rvKey);
        waitFor(() -> keys.getAdapter().getItemCount() == 5);                    // 风速 摇头 模式 温度+ 温度-
        screen.findViewById(R.id.ivOpen).performClick();
        // Switching on sends 开; then row 1 sends 摇头, and the air conditioner's missing lastKey
        // shows the key went only to the opened remote.
        waitFor(() -> "开".equals(str(rig.newRemote(1).get("lastKey"))));
        waitFor(() -> screen.findViewById(R.id.ivOpen).isSelected());
        Ui.row(keys, 1).findViewById(R.id.btnKey).performClick();
        waitFor(() -> "摇头".equals(str(rig.newRemote(1).get("lastKey"))));
        assertFalse(rig.newRemote(0).has("lastKey"));
    }
}
