package com.welvetro.mindor.business.power;

import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.business.plug.DeviceRig.bleInRange;
import static com.welvetro.mindor.business.plug.DeviceRig.bleWrites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The BLE power plug (bat…): state by notification, switching by write, and the firmware check before an OTA. */
@RunWith(RobolectricTestRunner.class)
public class PowerPlugTest {
    /**
     * MAC is the fake device's address; SVC is the service that carries the notification, and INFO
     * is the standard Bluetooth Device Information service.
     */
    private static final String MAC = "A4:C1:38:00:00:02", SVC = "00000001-0000-1000-8000-00805f9b34fb",
            INFO = "0000180a-0000-1000-8000-00805f9b34fb";
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void showsChargeSwitchesAndOffersNewerFirmware() throws Exception {
        Device bat = DeviceRig.device("BAT001", "充电宝", true);
        rig.seed(bat);
        rig.backend.addDevice("firmware", Map.of("productId", "BAT001", "firmware_version", "1.0.5", "url", rig.backend.url() + "ota.bin"));
        // The advertised name equals the equipmentId, so that a scan can match the radio to the
        // listed device.
        bleInRange(bat.equipmentId, MAC);
        PowerPlugActivity plug = rig.open(PowerPlugActivity.class, bat);
        waitFor(() -> !BleManager.getInstance().getAllConnectedDevice().isEmpty());
        // Gives the screen time to finish its setup after connecting, before a notification is
        // delivered.
        idle(200);

        // Of this payload, the test checks only that the screen shows 350 mA and a selected
        // switch.
        BleManager.getInstance().deliverNotification(MAC, SVC, "00000003-0000-1000-8000-00805f9b34fb", "x8=80-95-2-1-350".getBytes());
        idle(10);
        assertEquals("350 mA", ((TextView) plug.findViewById(R.id.tv_current_activity_power)).getText().toString());
        assertTrue(plug.findViewById(R.id.llSwitch).isSelected());
        plug.findViewById(R.id.llSwitch).performClick();
        // This is the first write to the device, so the list must hold exactly this one toggle
        // command.
        assertEquals(List.of("D6_X8_togle:0"), bleWrites(MAC));

        // These fill the standard Hardware Revision (2a27) and Firmware Revision (2a26)
        // characteristics that the update screen reads.
        BleManager.getInstance().setReadValue(MAC, INFO, "00002a27-0000-1000-8000-00805f9b34fb", "H1.0".getBytes());
        BleManager.getInstance().setReadValue(MAC, INFO, "00002a26-0000-1000-8000-00805f9b34fb", "V1.0.3".getBytes());
        ((CommonTitleBar) plug.findViewById(R.id.title_activity_power)).getRightImageButton().performClick();
        // The title bar's menu button opens a popup window, and the version entry in it starts the
        // update screen.
        PopupWindow menu = shadowOf(plug.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.llVersion).performClick();
        PowerUpdateActivity update = rig.start(PowerUpdateActivity.class, shadowOf(plug).getNextStartedActivity());
        TextView button = update.findViewById(R.id.tv_update);
        // The button offers an update only once the server's 1.0.5 has been found to be newer than
        // the device's V1.0.3.
        waitFor(() -> update.getString(R.string.update_version).equals(button.getText().toString()));
        assertEquals("V1.0.3", ((TextView) update.findViewById(R.id.tv_soft_ware)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.tv_server_ver)).getText().toString().contains("1.0.5"));
    }
}
