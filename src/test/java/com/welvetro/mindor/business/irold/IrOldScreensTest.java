/*
 * Exercises the old IR remote screens against the back end IrRig starts, reading results back
 * through "api/irc/remote/getRemoteControlList", whose "brandList" holds brand remotes and
 * "definedList" learned ones. Helpers seed brand remotes straight into the back end (brand), open
 * a remote from a newly hosted IrOldFragment list (open), and drive the shared dialogs (learn,
 * type), which are reached as the last fragment on the activity. Requests and list reloads finish
 * asynchronously, so each check polls back-end or view state with waitFor.
 */
package com.welvetro.mindor.business.irold;

import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.business.irold.IrRig.dialog;
import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welvetro.mindor.entity.LearnIrData;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old IR remotes ("irc/remote"): adding by type, brand and model or by key match, and using them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IrOldScreensTest {
    /**
     * A fresh user, two rooms and two hubs for every test, with the server stopped afterwards.
     */
    @Rule
    public final IrRig rig = new IrRig();

    @Test
    public void aTvRemoteIsAddedByHubTypeBrandAndModelAndListedOn() throws Exception {
        IrSelectorActivity hubs = Robolectric.buildActivity(IrSelectorActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) hubs.findViewById(R.id.rv_online_devices)).getAdapter() != null);
        // Both hubs added by the rule are offered; row 0 is rig.hub, which the saved remote must
        // point to.
        assertEquals(2, ((RecyclerView) hubs.findViewById(R.id.rv_online_devices)).getAdapter().getItemCount());
        tapRow(hubs.findViewById(R.id.rv_online_devices), 0);
        IrStyleDeviceActivity types = next(hubs, IrStyleDeviceActivity.class);
        waitFor(() -> ((RecyclerView) types.findViewById(R.id.rv_activity_ir)).getAdapter().getItemCount() == 7);
        tapRow(types.findViewById(R.id.rv_activity_ir), 1);                       // 电视
        // For a TV the type tap opens a dialog of ways to add; tvBrand takes the brand and model
        // path.
        dialog(types).findViewById(R.id.tvBrand).performClick();
        IrBrandFourActivity brands = next(types, IrBrandFourActivity.class);
        waitFor(() -> ((RecyclerView) brands.findViewById(R.id.rv_ir_brand)).getAdapter().getItemCount() == 3);
        tapRow(brands.findViewById(R.id.rv_ir_brand), 2);                         // 海信
        IrOldModelActivity models = next(brands, IrOldModelActivity.class);
        waitFor(() -> ((RecyclerView) models.findViewById(R.id.rv_ir_brand)).getAdapter().getItemCount() == 2);
        tapRow(models.findViewById(R.id.rv_ir_brand), 1);
        OldTvActivity tv = next(models, OldTvActivity.class);
        // Nine keys in the TV's first key grid; row 1 is tapped only once they are there.
        waitFor(() -> ((RecyclerView) tv.findViewById(R.id.rvKey1)).getAdapter().getItemCount() == 9);
        tapRow(tv.findViewById(R.id.rvKey1), 1);                                  // 开
        // Waiting for the key's answer keeps confirm from running before the press has been
        // handled.
        loaded(); // the key's answer
        tv.findViewById(R.id.tvConfirm).performClick();
        waitFor(tv::isFinishing);

        IrOldFragment list = new IrOldFragment();
        FragmentActivity host = IrRig.host(list);
        // A new fragment reloads from the back end; one device shows confirm saved exactly one
        // remote.
        waitFor(() -> list.getDevices().size() == 1);
        assertEquals("海信 2", list.getDevices().get(0).rcName);
        assertEquals(rig.hub.equipmentId, list.getDevices().get(0).equipmentId);
        assertTrue("the key pressed while testing left the TV on", list.getDevices().get(0).isCheck);
        // The TV is left on, so the card's switch has to send 关.
        Ui.row(host.findViewById(R.id.rvList), 0).findViewById(R.id.switchCb).performClick();  // the card's switch
        waitFor(() -> remote("brandList", 0).has("lastKey") && "关".equals(remote("brandList", 0).get("lastKey").getAsString()));
    }

    @Test
    public void theOldTvDirectionPadSendsItsKeys() throws Exception {
        // One seeded TV, so open waits for a list of exactly one.
        brand("2", "客厅电视");
        OldTvActivity tv = open(0, 1, OldTvActivity.class);
        waitFor(() -> ((RecyclerView) tv.findViewById(R.id.rvKey1)).getAdapter().getItemCount() == 9);
        tv.findViewById(R.id.okBtn).performClick();
        waitFor(() -> remote("brandList", 0).has("lastKey") && "OK".equals(remote("brandList", 0).get("lastKey").getAsString()));
    }

    /** A brand remote on the hub as saving it from a test screen leaves it. */
    private void brand(String type, String name) {
        // Fields mirror what the app sends when saving a brand remote; every seeded remote gets
        // the same kfid, room 客厅 and rig.hub.
        rig.call("api/irc/remote/createBrandRemoteControl", "userId", IrRig.USER, "rcType", type, "kfid", "1011",
                "rcName", name, "rcRoom", "客厅", "productId", rig.hub.productId, "equipmentId", rig.hub.equipmentId);
    }

    /**
     * Fetches the whole list on each call, so polling inside waitFor sees new state; position i
     * follows the order remotes were added.
     */
    private JsonObject remote(String list, int i) {
        return rig.call("api/irc/remote/getRemoteControlList", "userId", IrRig.USER).getAsJsonObject("data")
                .getAsJsonArray(list).get(i).getAsJsonObject();
    }

    /** The IR list, then the remote at position opened as a tap on it opens it. */
    private <T extends Activity> T open(int position, int count, Class<T> screen) throws Exception {
        // A fresh fragment per call, so the list is loaded from the back end as it is at that
        // moment.
        IrOldFragment list = new IrOldFragment();
        FragmentActivity host = IrRig.host(list);
        waitFor(() -> list.getDevices().size() == count);
        tapRow(host.findViewById(R.id.rvList), position);
        return next(host, screen);
    }

    /** An air conditioner and a TV on the list, the air conditioner opened. */
    private OldTempActivity airConditioner() throws Exception {
        // The air conditioner is added first so it sits at index 0; a count of 2 keeps the tap
        // from landing before both are loaded.
        brand("1", "客厅空调");
        brand("2", "客厅电视");
        return open(0, 2, OldTempActivity.class);
    }

    private static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    @Test
    public void theAirConditionerSwitchesOnChangesModeAndWarmsUp() throws Exception {
        OldTempActivity air = airConditioner();
        air.findViewById(R.id.tvOnOff).performClick();
        // Switching on changes the stored operate code, checked by its first four fields only.
        waitFor(() -> remote("brandList", 0).get("rcOperateCode").getAsString().startsWith("00,00,00,01"));
        air.findViewById(R.id.tvMode).performClick();                                 // 自动 -> 制冷
        waitFor(() -> "制冷".equals(remote("brandList", 0).get("lastKey").getAsString()));
        loaded(); // the screen holds the remote's answer
        air.findViewById(R.id.tvUp).performClick();
        // The new temperature shows twice: in the operate code on the back end and as the screen's
        // label, and the power button stays selected.
        waitFor(() -> "00,00,00,01,01,27,00,00".equals(remote("brandList", 0).get("rcOperateCode").getAsString()));
        waitFor(() -> "27℃".equals(text(air, R.id.tvTemp)));
        assertTrue(air.findViewById(R.id.tvOnOff).isSelected());
    }

    @Test
    public void anOtherApplianceSendsItsTemplateKeys() throws Exception {
        brand("1", "客厅空调");
        brand("5", "客厅风扇");
        // Index 1 is the fan; its template lists seven keys and row 3 is 摇头.
        OldCommonActivity fan = open(1, 2, OldCommonActivity.class);
        waitFor(() -> ((RecyclerView) fan.findViewById(R.id.rvKey1)).getAdapter().getItemCount() == 7);
        tapRow(fan.findViewById(R.id.rvKey1), 3);                                   // 摇头
        waitFor(() -> remote("brandList", 1).has("lastKey") && "摇头".equals(remote("brandList", 1).get("lastKey").getAsString()));
        // The air conditioner has no lastKey, so the key went only to the fan.
        assertTrue(!remote("brandList", 0).has("lastKey"));
    }

    /** In the learn dialog the hub's learned code arrives (MQTTService posts it from the hub's "lcode:" reply), is tested and named. */
    private void learn(OldDiyIrActivity diy, String code, String name) throws Exception {
        // idle(0) runs the posted work so the learn dialog's view exists. Posting LearnIrData on
        // EventBus hands the code over as the hub's reply does; the 测试 label then shows the dialog
        // is ready to test it, after which the name dialog opens and type fills it.
        diy.findViewById(R.id.rlAdd).performClick();
        idle(0);
        TextView test = dialog(diy).findViewById(R.id.tvTest);
        EventBus.getDefault().post(new LearnIrData(code));
        assertEquals("测试", test.getText().toString());
        test.performClick();
        idle(0);
        dialog(diy).findViewById(R.id.tvName).performClick();
        idle(0);
        type(diy, name);
    }

    private static void type(FragmentActivity on, String text) throws Exception {
        // The text dialog is the last fragment; its text is set, Done is pressed and idle lets the
        // dismissal and what follows run.
        View edit = dialog(on);
        ((EditText) edit.findViewById(R.id.et_tip_view_edit_btn)).setText(text);
        edit.findViewById(R.id.tvDone).performClick();
        idle(0);
    }

    @Test
    public void aDiyRemoteIsLearnedKeyByKeyThenUsed() throws Exception {
        IrSelectorActivity hubs = Robolectric.buildActivity(IrSelectorActivity.class,
                new android.content.Intent(rig.app, IrSelectorActivity.class).putExtra("isDiy", true)).setup().get();
        waitFor(() -> ((RecyclerView) hubs.findViewById(R.id.rv_online_devices)).getAdapter() != null);
        tapRow(hubs.findViewById(R.id.rv_online_devices), 0);
        IrStyleDeviceActivity types = next(hubs, IrStyleDeviceActivity.class);
        waitFor(() -> ((RecyclerView) types.findViewById(R.id.rv_activity_ir)).getAdapter().getItemCount() == 7);
        tapRow(types.findViewById(R.id.rv_activity_ir), 3);                       // 风扇
        OldDiyIrActivity diy = next(types, OldDiyIrActivity.class);
        // Without learned keys, saving opens nothing: no fragment is added.
        diy.findViewById(R.id.tvSave).performClick();                                // no keys yet: refused
        assertTrue(diy.getSupportFragmentManager().getFragments().isEmpty());
        learn(diy, "A1B2", "开关");
        learn(diy, "C3D4", "摇头");
        learn(diy, "E5F6", "多余");
        // The third key is removed by long click and confirmation, leaving two of the three
        // learned keys.
        Ui.row(diy.findViewById(R.id.rv_list), 2).performLongClick();              // a key is deleted once confirmed
        Screens.clickInDialog(diy.getString(R.string.confirm));
        assertEquals(2, ((RecyclerView) diy.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        diy.findViewById(R.id.tvSave).performClick();
        idle(0);
        type(diy, "卧室风扇");
        waitFor(diy::isFinishing);

        // The learned remote is the only one listed; its two keys show, and row 1 must send 摇头
        // under definedList.
        OldDiyActivity use = open(0, 1, OldDiyActivity.class);
        assertEquals(2, ((RecyclerView) use.findViewById(R.id.rvKey1)).getAdapter().getItemCount());
        tapRow(use.findViewById(R.id.rvKey1), 1);
        waitFor(() -> remote("definedList", 0).has("lastKey") && "摇头".equals(remote("definedList", 0).get("lastKey").getAsString()));
    }

    @Test
    public void aTimerIsAddedToARemoteAndListed() throws Exception {
        OldTempActivity air = airConditioner();
        air.findViewById(R.id.llTime).performClick();
        IrAddTime1Activity timers = next(air, IrAddTime1Activity.class);
        // Adding a timer goes from the remote's timer list to a detail page where the open time is
        // set to 07:15.
        timers.findViewById(R.id.btn_add1).performClick();
        IrAddTime1DetailActivity add = next(timers, IrAddTime1DetailActivity.class);
        Ui.pickTime(add.findViewById(R.id.rlOpenTime), 7, 15);
        add.<CommonTitleBar>findViewById(R.id.titleBar).getRightTextView().performClick();
        waitFor(add::isFinishing);
        // The back end's timeHint gives the saved open time followed by 开.
        assertEquals("07:15开", rig.call("api/irc/remote/getRemoteControlTimeInfo", "rcId",
                remote("brandList", 0).get("id").getAsString()).getAsJsonObject("data").get("timeHint").getAsString());
        air.findViewById(R.id.llTime).performClick();
        IrAddTime1Activity again = next(air, IrAddTime1Activity.class);
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.rvRelate)).getAdapter().getItemCount() == 1);
        // Turning the only timer off leaves the back end with no timing hint.
        Ui.row(again.findViewById(R.id.rvRelate), 0).findViewById(R.id.swState).performClick(); // the row's switch: off
        waitFor(() -> "no timing".equals(rig.call("api/irc/remote/getRemoteControlTimeInfo", "rcId",
                remote("brandList", 0).get("id").getAsString()).getAsJsonObject("data").get("timeHint").getAsString()));
    }
}
