/*
 * Checks that naming a device, choosing its rooms and renaming it are written to the account.
 * Setup gives user 100001 two rooms and one device on the backend. Each test hands the screen its
 * device as a sticky EventBus event, then drives the screen's fields and dialogs. It then reads
 * the saved device list back as raw JSON and looks for the expected fields. The two switch tests
 * reach their screens through UserZone's launch methods, so the intent those methods build is
 * checked too.
 */
package com.welvetro.mindor.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.home.Screens;
import com.welvetro.mindor.business.widget.SelectRoomDialog;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendStandIn;

/** A configured device put on the account (AddBrandActivity, AddBrandMoreActivity) and edited later
 *  (EditBrandActivity, EditBrandMoreActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeviceSetupTest {
    /**
     * Backend for the account used by every test, created in start and stopped in stop.
     */
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        // Two rooms in this order, so row 1 in the room picker is the second one; the
        // single-button device E3 starts in the first room.
        backend = Screens.backendFor("100001");
        Screens.addRooms("100001", "客厅", "书房");
        backend.addDevice("100001", Map.of("equipmentId", "E3", "productId", "XPS001", "equipmentNote", "插座",
                "equipmentRoom", "客厅", "equipmentLabel", "客厅,书房", "butNames", "按键一", "equipmentState", "2"));
    }

    /**
     * Clears App's override before stopping the backend, so the application of a later test is not
     * left pointing at a stopped server.
     */
    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    /**
     * Fetches user 100001's device list synchronously and returns the body as text, so the checks
     * are plain substring matches on the JSON.
     */
    private static String devicesOnAccount() throws Exception {
        return OkGo.<String>get("https://app-server.example/api/app/dc/loadDevices").params("userId", "100001")
                .execute().body().string();
    }

    /**
     * Turns a failed request into an AssertionError, so the check can sit inside a waitFor
     * condition that is polled until the save arrives.
     */
    private static boolean onAccount(String text) {
        try {
            return devicesOnAccount().contains(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void namingAndPlacingANewDeviceSavesItAndReturnsHome() throws Exception {
        // Posted sticky before the activity is built, so the screen receives the device when it
        // registers with EventBus during setup.
        EventBus.getDefault().postSticky(new Device("XPS001", "E3"));
        AddBrandActivity add = Robolectric.buildActivity(AddBrandActivity.class,
                new Intent().putExtra("fromAdd", true)).setup().get();
        EditText name = add.findViewById(R.id.et_product_name_activity_add_brand);
        // The name field is filled from the backend's note for E3 and the room list loads
        // separately, so both are awaited before anything is edited.
        Ui.waitFor(() -> "插座".equals(name.getText().toString()));
        Ui.waitFor(() -> Screens.shown(add.findViewById(R.id.list_activity_add_brand), "书房") != null);

        name.setText("Study plug");
        Screens.shown(add.findViewById(R.id.list_activity_add_brand), "书房").performClick();
        add.findViewById(R.id.tvComplete).performClick();
        Ui.waitFor(() -> add.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        String saved = devicesOnAccount();
        assertTrue(saved, saved.contains("\"equipmentNote\":\"Study plug\"") && saved.contains("\"equipmentRoom\":\"书房\""));
    }

    @Test
    public void renamingADeviceSavesTheNewName() throws Exception {
        Device lamp = new Device("XPS001", "E3");
        lamp.equipmentNote = "插座";
        EventBus.getDefault().postSticky(lamp);
        EditBrandActivity edit = Robolectric.buildActivity(EditBrandActivity.class,
                new Intent().putExtra("fromAdd", true)).setup().get();
        TextView note = edit.findViewById(R.id.tvEquipmentNote);
        Ui.waitFor(() -> "插座".equals(note.getText().toString()));

        rename(edit, R.id.llEquipmentNote, "Reading lamp");
        Ui.waitFor(() -> "修改成功".equals(Ui.toast()));
        assertTrue(devicesOnAccount().contains("\"equipmentNote\":\"Reading lamp\""));
    }

    /** A switch of the account that the app opens through UserZone (after provisioning, or from its edit menu). */
    private <T extends Activity> T openSwitch(Class<T> screen, String productId, String id, String buttons, String rooms) {
        // Buttons and rooms are comma lists holding one entry per button, in button order.
        backend.addDevice("100001", Map.of("equipmentId", id, "productId", productId, "equipmentNote", "开关",
                "equipmentRoom", rooms, "butNames", buttons, "equipmentState", "2"));
        EventBus.getDefault().postSticky(new Device(productId, id));
        Application app = RuntimeEnvironment.getApplication();
        // The add screen is reached through the configuration path and the edit screen through the
        // edit path. The started intent is checked against the requested class and then used to
        // build the screen, so any extras UserZone put on it reach the activity.
        if (screen == AddBrandMoreActivity.class) UserZone.startConfigNet(app, productId);
        else UserZone.startNetEdit(app, productId);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private static void rename(Activity screen, int row, String name) {
        screen.findViewById(row).performClick();
        // Idles the main looper so the dialog opened by the click is showing before
        // ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_tip_view_edit_btn)).setText(name);
        dialog.findViewById(R.id.tvDone).performClick();
    }

    private static void pickRoom(FragmentActivity screen, int row, int room) throws Exception {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The room picker is a SelectRoomDialog fragment on the screen's fragment manager; its
        // list fills asynchronously, and two rows means both rooms from setup have loaded.
        RecyclerView rooms = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SelectRoomDialog)
                .findFirst().get().requireView().findViewById(R.id.rvRoom);
        Ui.waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        Ui.row(rooms, room).performClick();
    }

    @Test // a new three-button switch: its name is required, then a renamed button and a moved button are saved
    public void addingAThreeButtonSwitchSavesEachButtonsNameAndRoom() throws Exception {
        // Worked case: names 灯一,灯二,灯三, all in the first room; renaming button 2 and moving button
        // 3 to row 1 must save 灯一,夜灯,灯三 and 客厅,客厅,书房.
        AddBrandMoreActivity add = openSwitch(AddBrandMoreActivity.class, "ZWT003", "Z3", "灯一,灯二,灯三", "客厅,客厅,客厅");
        TextView second = add.findViewById(R.id.tvBtn2Name);
        Ui.waitFor(() -> "灯二".equals(second.getText().toString()));
        rename(add, R.id.llBtnName2, "夜灯");
        pickRoom(add, R.id.llBtnRoom3, 1);
        Ui.loaded(); // the room is saved
        EditText name = add.findViewById(R.id.etEquipmentNote);
        // An empty device name is refused with a toast and the screen stays open; the second save,
        // with a name, finishes it.
        name.setText("");
        add.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入设备名字", Ui.toast());
        name.setText("客厅三开");
        add.findViewById(R.id.tvSave).performClick();
        Ui.waitFor(add::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        String saved = devicesOnAccount();
        assertTrue(saved, saved.contains("\"butNames\":\"灯一,夜灯,灯三\"") && saved.contains("\"equipmentRoom\":\"客厅,客厅,书房\""));
    }

    @Test // each change to a two-button switch is saved at once; the title bar's save closes the page
    public void editingATwoButtonSwitchSavesEveryChangeAsItIsMade() throws Exception {
        EditBrandMoreActivity edit = openSwitch(EditBrandMoreActivity.class, "ZWT002", "Z2", "左键,右键", "客厅,客厅");
        TextView first = edit.findViewById(R.id.tvBtn1Name);
        Ui.waitFor(() -> "左键".equals(first.getText().toString()));
        // Moving button 2 to row 1 turns 客厅,客厅 into 客厅,书房 on the backend without any save tap, so
        // the check polls the backend.
        pickRoom(edit, R.id.llBtnRoom2, 1);
        Ui.waitFor(() -> onAccount("\"equipmentRoom\":\"客厅,书房\""));
        rename(edit, R.id.llBtnName1, "吸顶灯");
        Ui.waitFor(() -> onAccount("\"butNames\":\"吸顶灯,右键\""));
        edit.<CommonTitleBar>findViewById(R.id.title_bar).getRightTextView().performClick();
        Ui.waitFor(edit::isFinishing);
    }
}
