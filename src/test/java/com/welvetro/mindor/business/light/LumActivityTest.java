/*
 * Drives the light screen through the rig: opening it for a lamp must send a state query, a state
 * report from the lamp must show up as switch and mode text, and taps on the mode and switch rows
 * must send commands and update that text.
 */
package com.welvetro.mindor.business.light;

import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Wi-Fi light opened from the device list: state from the lamp over the broker, commands back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LumActivityTest {
    /**
     * A JUnit rule, so each test gets its own rig, set up before the test and torn down after it.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void lightShowsTheLampsSettingsAndSendsModeAndSwitch() throws Exception {
        Device lamp = DeviceRig.device("LUM001", "客厅灯", true);
        rig.connect(lamp, DeviceRig.device("LUM001", "卧室灯", true));
        LumActivity screen = rig.open(LumActivity.class, lamp);
        rig.awaitCommand(lamp, "WY+LEDSET=Station");

        // The 50 and 80 reported here come back unchanged in the set command after the mode tap,
        // while the mode goes from the reported 2, shown as night, to 3, shown as reading.
        rig.report(lamp, "KEYSET+Station=50,80,2,1");
        TextView state = screen.findViewById(R.id.tvSwitch);
        waitFor(() -> state.getText().toString().equals(screen.getString(R.string.on)));
        assertEquals(screen.getString(R.string.night_mode), ((TextView) screen.findViewById(R.id.tvMode)).getText().toString());

        screen.findViewById(R.id.llMode).performClick(); // night -> reading
        rig.awaitCommand(lamp, "WY+LEDSET=set:{\"SEWEN\":50,\"LIANGDU\":80,\"LAMPMODE\":3}");
        assertEquals(screen.getString(R.string.read_mode), ((TextView) screen.findViewById(R.id.tvMode)).getText().toString());
        screen.findViewById(R.id.llSwitch).performClick();
        rig.awaitCommand(lamp, "WY+SWITCH=0");
        assertEquals(screen.getString(R.string.off), state.getText().toString());
    }
}
