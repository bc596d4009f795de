/*
 * Robolectric test of adding a BLE device found by scanning. Three fake devices are advertised,
 * the scan list is expected to show two, one is picked, the agreement and name dialogs are
 * completed, and the result is checked both on the back end's device list and in a freshly
 * launched home screen. The back end comes from Screens.backendFor, and the @After method takes it
 * down.
 */
package com.welvetro.mindor.business.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.home.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

/** Adding a BLE thermometer found by a scan (FastBle stand-in) to the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddBleDeviceTest {
    /**
     * Set in the test itself, so stop would throw if backendFor failed before assigning it.
     */
    private BackendStandIn backend;

    /**
     * Clears the override before stopping, so that a later test cannot reach a stopped server.
     */
    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    /**
     * Only makes the device discoverable; Bluetooth permissions are granted separately, in the
     * test.
     */
    private static void nearby(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        BleManager.getInstance().addFakeDevice(new BleDevice(device));
    }

    @Test
    public void aScannedThermometerIsNamedAndSavedOnTheAccount() throws Exception {
        backend = Screens.backendFor("100001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Of these three names, the scan list is expected to keep two, leaving out the device
        // named "Headphones".
        nearby("A4:C1:38:00:00:01", "mtm001A1");
        nearby("A4:C1:38:00:00:02", "Headphones");
        nearby("A4:C1:38:00:00:03", "BAT002B7");

        AddBleDeviceActivity add = Robolectric.buildActivity(AddBleDeviceActivity.class).setup().get();
        RecyclerView list = add.findViewById(R.id.rv_ble);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Ui.layOut(list);
        ((View) Screens.shown(list, add.getString(R.string.device_ble_id, "BAT002B7")).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement dialog comes first; only after it is accepted does the latest dialog
        // become the naming one.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View name = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) name.findViewById(R.id.et_tip_view_edit_btn)).setText("Nursery thermometer");
        name.findViewById(R.id.tvDone).performClick();

        // The home screen is started after the save, so waiting for it also waits for the device
        // to be stored.
        Ui.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Reads the account's devices directly from the back end, independently of any screen.
        String saved = OkGo.<String>get("https://api.vendor.example/api/app/dc/loadDevices").params("userId", "100001")
                .execute().body().string();
        assertTrue(saved, saved.contains("\"equipmentId\":\"BAT002B7\"") && saved.contains("\"equipmentNote\":\"Nursery thermometer\""));
        HomeActivity home = Screens.launchHome(); // the next home lists it under the product its name carries
        RecyclerView devices = home.findViewById(R.id.rv_home_device);
        Ui.waitFor(() -> devices.getAdapter().getItemCount() == 1);
        Ui.layOut(devices);
        assertNotNull(Screens.shown(devices, "Nursery thermometer"));
        // The product id BAT002 is taken from the scanned name BAT002B7.
        assertTrue(saved, saved.contains("\"productId\":\"BAT002\""));
    }
}
