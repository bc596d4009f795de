/*
 * Robolectric tests for the older IR remote screens, run against two rigs: DeviceRig plays the
 * device message channel, and IrRig plays the IR back end and its stored remotes. The controller
 * tests seed three remotes and a stored room choice before hosting the fragment. They then read
 * the tab strip and each remote's recorded lastKey to see which keys reached the back end. The
 * dialog and learning tests build their own hosts and drive the screens with taps, reported device
 * messages and the preferences the screens write.
 */
package com.example.rcui;

import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.business.irold.IrRig.dialog;
import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braderio.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.irold.IrRig;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The older IR screens nothing in the app starts, hosted as their code expects: the remote pager with its
 * room picker and key cards, the hub picker dialog and the learn-by-code screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RcHostedScreensTest {
    private final DeviceRig mqtt = new DeviceRig();
    private final IrRig rig = new IrRig();
    /**
     * mqtt wraps rig, so it is set up first and torn down last.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(mqtt).around(rig);   // the IR user's back end is the one the app calls

    /**
     * The lastKey field of the rig's record for remote i, or null while no key has reached that
     * remote.
     */
    private String lastKey(int i) {
        JsonObject e = rig.newRemote(i);
        return e.has("lastKey") ? e.get("lastKey").getAsString() : null;
    }

    /** Two remotes in the living room, one in the bedroom; the room choice as the home screen and an added room leave it. */
    private RcControllerFragment controller() throws Exception {
        rig.newRemote("2", "201", "客厅电视", "客厅");
        rig.newRemote("5", "501", "客厅风扇", "客厅");
        rig.newRemote("5", "502", "卧室风扇", "卧室");
        // A LinkedHashMap keeps 客厅 before 卧室 in the stored JSON; only 客厅 is checked.
        Map<String, RoomIcon> rooms = new LinkedHashMap<>();
        rooms.put("客厅", new RoomIcon("客厅", true));
        rooms.put("卧室", new RoomIcon("卧室", false));
        // Stored before the fragment is created and hosted, so the room choice is already there
        // when it first builds its tabs.
        SpUtils.putString(rig.app, "rc_room", new Gson().toJson(rooms));
        RcControllerFragment controller = RcControllerFragment.Companion.newInstance();
        IrRig.host(controller);
        return controller;
    }

    private static List<String> tabs(RcControllerFragment controller) {
        ViewGroup strip = controller.requireView().findViewById(R.id.tl_2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void theControllerPagesTheCheckedRoomsRemotesAndACardSendsKeysOnlyOnceSwitchedOn() throws Exception {
        RcControllerFragment controller = controller();
        // Only the checked room's two remotes become tabs; the bedroom fan is left out.
        waitFor(() -> tabs(controller).size() == 2);
        assertEquals(List.of("客厅电视", "客厅风扇"), tabs(controller));
        assertEquals("客厅", ((TextView) controller.requireView().findViewById(R.id.tv_room_fragment_ir)).getText().toString());
        ViewPager pager = controller.requireView().findViewById(R.id.vp_2);
        View card = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).requireView();
        RecyclerView keys = card.findViewById(R.id.rvKey);
        assertEquals(14, keys.getAdapter().getItemCount());                         // the TV's keys but 开 and 关
        Ui.row(keys, 1).findViewById(R.id.btnKey).performClick();               // 音量+ while off: refused
        // idle(300) gives a refused send time to show up before the assertion that nothing was
        // recorded.
        idle(300);
        assertEquals(null, lastKey(0));
        card.findViewById(R.id.iv_rc_open).performClick();
        // Switching the card on sends 开 by itself, before any key is pressed.
        waitFor(() -> "开".equals(lastKey(0)));
        Ui.row(keys, 1).findViewById(R.id.btnKey).performClick();
        waitFor(() -> "音量+".equals(lastKey(0)));
        assertTrue(card.findViewById(R.id.iv_rc_open).isSelected());
        // Remote 1 received nothing, so this card's keys reach only its own remote.
        assertEquals(null, lastKey(1));
    }

    @Test
    public void theRoomDialogAddsARoomWhoseRemotesThenShow() throws Exception {
        RcControllerFragment controller = controller();
        waitFor(() -> tabs(controller).size() == 2);
        controller.requireView().findViewById(R.id.iv_room_fragment_ir).performClick();
        idle(0);
        // The dialog was added under an empty tag, which is how it is looked up here.
        View rooms = ((RoomDialogFragment) controller.getChildFragmentManager().findFragmentByTag("")).requireView();
        RecyclerView list = rooms.findViewById(R.id.rc_room_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not assumed: whichever row shows 卧室 is tapped, first or second.
        tapRow(list, "卧室".contentEquals(((TextView) Ui.row(list, 0).findViewById(R.id.tv_date_item_date)).getText()) ? 0 : 1);
        rooms.findViewById(R.id.btnSend).performClick();
        waitFor(() -> tabs(controller).size() == 3);
        assertEquals("卧室风扇", tabs(controller).get(2));
        // The new choice is saved with 卧室 checked, in the same JSON form as the seeded rooms.
        assertTrue(SpUtils.getString(rig.app, "rc_room", "").contains("{\"roomName\":\"卧室\",\"isCheck\":true}"));
    }

    @Test
    public void theHubPickerDialogListsTheUsersHubsAndHandsOnTheOneTapped() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Device> picked = new ArrayList<>();
        // setListen takes a Kotlin function, so the Java lambda has to return Unit explicitly.
        RcSelectorDialog.Companion.newInstance().setListen(d -> {
            picked.add(d);
            return kotlin.Unit.INSTANCE;
        }).show(host.getSupportFragmentManager(), "rc");
        idle(0);
        RecyclerView hubs = dialog(host).findViewById(R.id.rv_ir);
        waitFor(() -> hubs.getAdapter() != null && hubs.getAdapter().getItemCount() == 2);
        assertEquals("卧室红外", ((TextView) Ui.row(hubs, 1).findViewById(R.id.tv_name)).getText().toString());
        tapRow(hubs, 1);
        assertEquals(rig.hub2.equipmentId, picked.get(0).equipmentId);
        // Tapping a hub also dismisses the dialog, which leaves the host with no fragments.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void learningStartsMatchingOnTheHubAndTheLearnedCodeOpensItsRemoteToSave() throws Exception {
        // The hub is connected first so that the learn screen's start command reaches the device
        // channel.
        mqtt.connect(rig.hub);
        SmartRcActivity learn = Robolectric.buildActivity(SmartRcActivity.class, new Intent(rig.app, SmartRcActivity.class)
                .putExtra("ir_name", "电视").putExtra("productId", rig.hub.productId).putExtra("equipmentId", rig.hub.equipmentId)
                .putExtra("deviceId", 2).putExtra("userId", IrRig.USER)).setup().get();
        mqtt.awaitCommand(rig.hub, "WY+IR=match_start");
        mqtt.report(rig.hub, "vcode:m2022");                                         // 美的 2
        // The reported code makes the learn screen start the save screen; the closing match
        // command is awaited after that.
        waitFor(() -> org.robolectric.Shadows.shadowOf(learn).peekNextStartedActivity() != null);
        mqtt.awaitCommand(rig.hub, "WY+IR=match_end");
        AddBrandRcActivity save = next(learn, AddBrandRcActivity.class);
        // The product name is prefilled with the brand of the reported code followed by the
        // ir_name extra, 电视.
        assertEquals("美的电视", ((EditText) save.findViewById(R.id.et_product_name_activity_add_brand)).getText().toString());
        save.findViewById(R.id.iv_add_device).performClick();                      // a new room, with no room list stored yet
        idle(0);
        View naming = dialog(save);
        ((EditText) naming.findViewById(R.id.et_input_share_tip)).setText("书房");
        naming.findViewById(R.id.tv_confirm_share_tip).performClick();
        // With no room list stored beforehand, adding 书房 creates a list with that room checked.
        waitFor(() -> SpUtils.getString(rig.app, "rc_room", "").contains("{\"roomName\":\"书房\",\"isCheck\":true}"));
        ((ViewGroup) save.findViewById(R.id.list_activity_add_brand)).getChildAt(0).performClick();   // 客厅
        save.findViewById(R.id.tvComplete).performClick();
        waitFor(learn::isFinishing);
        // No remotes were seeded in this test, so record 0 is the new one; its kfid is the digits
        // that followed m in the reported code.
        assertEquals("2022", rig.newRemote(0).get("kfid").getAsString());
    }
}
