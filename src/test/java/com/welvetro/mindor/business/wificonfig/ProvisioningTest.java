/*
 * Drives the Wi-Fi set-up flow across three screens: the BLE scan list, the form for the Wi-Fi
 * name and password, and the BluFi exchange screen. Each screen is built from the intent that the
 * one before it started. The test plays the module itself, calling the BlufiClient's GATT and
 * BluFi callbacks by hand and checking each custom command the client posts in turn. The exchange
 * ends with a dialog and then AddBrandActivity, with the device's product and equipment ids left
 * behind as a sticky EventBus event.
 */
package com.welvetro.mindor.business.wificonfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.Screens;
import com.welvetro.mindor.business.main.AddBrandActivity;
import com.welvetro.mindor.entity.Device;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

/** Finding a Wi-Fi module by BLE and giving it the home Wi-Fi over BluFi, the module answering through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProvisioningTest {

    /**
     * Registers a device with this address and name with BleManager so a scan can report it, and
     * returns it so the test can later open a GATT connection on it.
     */
    private static BluetoothDevice nearby(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        BleManager.getInstance().addFakeDevice(new BleDevice(device));
        return device;
    }

    /**
     * Decodes, as UTF-8, the i-th payload the client posted, counting from 0 in the order of
     * posting.
     */
    private static String posted(BlufiClient client, int i) {
        return new String(client.getPosted().get(i), StandardCharsets.UTF_8);
    }

    @Test
    public void blufiSendsTheWifiAndHandsTheDeviceItReportsToRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the first screen is built, because setup() already runs that screen's
        // start-up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice module = nearby("24:0A:C4:00:00:01", "BT-mindor-XPS001");
        nearby("24:0A:C4:00:00:02", "Speaker");
        BleWifiActivity scan = Robolectric.buildActivity(BleWifiActivity.class).setup().get();
        RecyclerView found = scan.findViewById(R.id.rvList);
        // Two devices are nearby, but the list is expected to settle at one row, so the device
        // named Speaker is expected to be left out.
        Ui.waitFor(() -> found.getAdapter().getItemCount() == 1);
        Ui.row(found, 0).performClick();

        // Built from the intent that the row click started, so whatever the click put in that
        // intent reaches the form.
        BleWifiConfigActivity config = Robolectric.buildActivity(BleWifiConfigActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWiFi");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setNetworkId(3);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The broadcast followed by idle() runs whatever it queued on the main looper, so the form
        // sees the network HomeWiFi before the password is typed.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) config.findViewById(R.id.et_wifi_pwd)).setText("secret1");
        config.findViewById(R.id.btn_sure).performClick();

        EspBlufiComActivity com = Robolectric.buildActivity(EspBlufiComActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        // Delivers a granted location result for request code 1 by hand; only after this is the
        // client expected to be connected.
        com.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        BlufiClient client = BlufiClient.getLast();
        assertTrue(client.isConnected());

        // Only supplies a BluetoothGatt to pass to the client's callback; the callback given here
        // is empty.
        BluetoothGatt gatt = module.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {});
        // Reporting an MTU of 512 is what the next assertions wait on: the configured SSID and
        // password checked right after are the ones set on the WifiInfo and typed into the form.
        client.getGattCallback().onMtuChanged(gatt, 512, BluetoothGatt.GATT_SUCCESS);
        assertEquals("HomeWiFi", new String(client.getConfigured().getStaSSIDBytes(), StandardCharsets.UTF_8));
        assertEquals("secret1", client.getConfigured().getStaPassword());

        BlufiCallback device = client.getBlufiCallback();
        // A station-mode status for the same SSID and BSSID; the client is then expected to post
        // WY-GETPID as its first command.
        device.onDeviceStatusResponse(client, BlufiCallback.STATUS_SUCCESS,
                new BlufiStatusResponse(BlufiParameter.OP_MODE_STA, 0, "HomeWiFi", "aa:bb:cc:dd:ee:ff"));
        assertEquals("WY-GETPID", posted(client, 0));
        // Each reply prompts the next command: PID-XPS001 leads to WY-GETDID, and, as the last
        // assertions show, becomes productId XPS001 with its PID- prefix dropped.
        device.onReceiveCustomData(client, BlufiCallback.STATUS_SUCCESS, "PID-XPS001".getBytes(StandardCharsets.UTF_8));
        assertEquals("WY-GETDID", posted(client, 1));
        device.onReceiveCustomData(client, BlufiCallback.STATUS_SUCCESS, "DID-E7".getBytes(StandardCharsets.UTF_8));
        // The close command is checked only after the looper clock moves 3 seconds, which runs
        // tasks delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("WY+blufi=close", posted(client, 2));

        // Taps the dialog's 知道啦 button; the next activity started must then be AddBrandActivity.
        Screens.clickInDialog("知道啦");
        assertEquals(AddBrandActivity.class.getName(), shadowOf(com).getNextStartedActivity().getComponent().getClassName());
        // The reported device is read back as a sticky EventBus event; the reply DID-E7 shows up
        // here as equipmentId E7.
        Device reported = EventBus.getDefault().getStickyEvent(Device.class);
        assertEquals("XPS001", reported.productId);
        assertEquals("E7", reported.equipmentId);
    }
}
