/*
 * Drives SigPlugActivity through the DeviceRig rule, which seeds devices, reports a BLE device in
 * range and records BLE writes. For the two-gang device it checks four things: the title reloaded
 * from the back end, gang names taken from butNames, gang states set by a delivered notification,
 * and the write a tap sends. A one-gang device is then opened in the same test on its own MAC, and
 * its connection wait matches that MAC.
 */
package com.welvetro.mindor.business.sig;

import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.business.plug.DeviceRig.bleInRange;
import static com.welvetro.mindor.business.plug.DeviceRig.bleWrites;
import static org.junit.Assert.assertEquals;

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

/** The two-gang BLE SIG plug: name from the back end, gang states by notification, switching by write. */
@RunWith(RobolectricTestRunner.class)
public class SigPlugTest {
    /**
     * Each device has its own MAC, so notifications and writes for one screen never reach the
     * other. SVC is the service UUID passed with every delivered notification.
     */
    private static final String MAC = "A4:C1:38:00:00:03", ONE_MAC = "A4:C1:38:00:00:04", SVC = "00000001-0000-1000-8000-00805f9b34fb";
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void showsBothGangsAndSwitchesTheSecond() throws Exception {
        Device sig = DeviceRig.device("SIG002", "走廊开关", true);
        rig.seed(sig);
        sig.equipmentNote = "开关"; // the list's copy is stale; the screen reloads the name
        // The comma-separated names fill the outer tiles, as the asserts show: 灯 goes to tvName1
        // and 风扇 to tvName3.
        sig.butNames = "灯,风扇";
        bleInRange(sig.equipmentId, MAC);
        SigPlugActivity plug = rig.open(SigPlugActivity.class, sig);
        // The connection is made asynchronously. The idle and loaded calls that follow let the
        // screen settle and its name request finish before the title is read.
        waitFor(() -> !BleManager.getInstance().getAllConnectedDevice().isEmpty());
        idle(200);
        loaded(); // the name
        // The title shows the seeded 走廊开关 rather than the changed equipmentNote, which proves the
        // name comes from the reload.
        assertEquals("走廊开关", ((CommonTitleBar) plug.findViewById(R.id.titleBar)).getCenterTextView().getText().toString());
        assertEquals("灯", ((TextView) plug.findViewById(R.id.tvName1)).getText().toString());
        assertEquals("风扇", ((TextView) plug.findViewById(R.id.tvName3)).getText().toString());

        // The states 1-0-1 turn on the first and third tiles. They arrive as raw bytes on the
        // MAC's service and characteristic.
        BleManager.getInstance().deliverNotification(MAC, SVC, "00000003-0000-1000-8000-00805f9b34fb", "SIG=1-0-1".getBytes());
        idle(10);
        assertEquals(plug.getString(R.string.on), ((TextView) plug.findViewById(R.id.tvSwitch1)).getText().toString());
        assertEquals(plug.getString(R.string.on), ((TextView) plug.findViewById(R.id.tvSwitch3)).getText().toString());
        // Tapping the third tile while it is on records exactly one write setting it to 0. The
        // tile shows off at once, with no notification in between.
        plug.findViewById(R.id.rlSwt3).performClick();
        assertEquals(List.of("SIG_togle3:0"), bleWrites(MAC));
        assertEquals(plug.getString(R.string.off), ((TextView) plug.findViewById(R.id.tvSwitch3)).getText().toString());

        // The one-gang SIG001 shows only the middle tile, which the middle state drives.
        Device one = DeviceRig.device("SIG001", "床头开关", true);
        rig.seed(one);
        bleInRange(one.equipmentId, ONE_MAC);
        SigPlugActivity single = rig.open(SigPlugActivity.class, one);
        // The first device is still connected, so any-device waiting would pass at once; this
        // waits for ONE_MAC in particular.
        waitFor(() -> BleManager.getInstance().getAllConnectedDevice().stream().anyMatch(d -> ONE_MAC.equals(d.getMac())));
        idle(200);
        // Only the middle value of 0-1-0 is shown on the one-gang screen, on tvSwitch2.
        BleManager.getInstance().deliverNotification(ONE_MAC, SVC, "00000003-0000-1000-8000-00805f9b34fb", "SIG=0-1-0".getBytes());
        idle(10);
        assertEquals(single.getString(R.string.on), ((TextView) single.findViewById(R.id.tvSwitch2)).getText().toString());
    }
}
