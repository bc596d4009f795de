package com.welvetro.mindor.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.home.Screens;
import com.welvetro.mindor.entity.Device;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendStandIn;

/** A configured device put on the account (AddBrandActivity) and edited later (EditBrandActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeviceSetupTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = Screens.backendFor("100001");
        Screens.addRooms("100001", "客厅", "书房");
        backend.addDevice("100001", Map.of("equipmentId", "E3", "productId", "XPS001", "equipmentNote", "插座",
                "equipmentRoom", "客厅", "equipmentLabel", "客厅,书房", "butNames", "按键一", "equipmentState", "2"));
    }

    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    private static String devicesOnAccount() throws Exception {
        return OkGo.<String>get("https://app-server.example/api/app/dc/loadDevices").params("userId", "100001")
                .execute().body().string();
    }

    @Test
    public void namingAndPlacingANewDeviceSavesItAndReturnsHome() throws Exception {
        EventBus.getDefault().postSticky(new Device("XPS001", "E3"));
        AddBrandActivity add = Robolectric.buildActivity(AddBrandActivity.class,
                new Intent().putExtra("fromAdd", true)).setup().get();
        EditText name = add.findViewById(R.id.et_product_name_activity_add_brand);
        Screens.waitFor(() -> "插座".equals(name.getText().toString()));
        Screens.waitFor(() -> Screens.shown(add.findViewById(R.id.list_activity_add_brand), "书房") != null);

        name.setText("Study plug");
        Screens.shown(add.findViewById(R.id.list_activity_add_brand), "书房").performClick();
        add.findViewById(R.id.tvComplete).performClick();
        Screens.waitFor(() -> add.isFinishing());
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
        Screens.waitFor(() -> "插座".equals(note.getText().toString()));

        edit.findViewById(R.id.llEquipmentNote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_tip_view_edit_btn)).setText("Reading lamp");
        dialog.findViewById(R.id.tvDone).performClick();
        Screens.waitFor(() -> "修改成功".equals(Screens.toastText()));
        assertTrue(devicesOnAccount().contains("\"equipmentNote\":\"Reading lamp\""));
    }
}
