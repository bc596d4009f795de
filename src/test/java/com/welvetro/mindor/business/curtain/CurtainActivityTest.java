package com.welvetro.mindor.business.curtain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jaygoo.widget.RangeSeekBar;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/** The Wi-Fi curtain opened from the device list: its type from the back end, position from the motor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CurtainActivityTest {
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test // job 23
    public void curtainShowsTheMotorsPositionAndOpens() throws Exception {
        Device curtain = DeviceRig.device("WCT001", "客厅窗帘", true);
        rig.extras.put(curtain, Map.of("curtainType", "right"));
        rig.connect(curtain, DeviceRig.device("WCT002", "卧室窗帘", true));
        CurtainActivity screen = rig.open(CurtainActivity.class, curtain);
        rig.awaitCommand("WY+WINDOW=GET_POSITION");
        rig.await(() -> screen.findViewById(R.id.ivCurtainLeft).getVisibility() == View.GONE);

        RangeSeekBar bar = screen.findViewById(R.id.seekBar);
        rig.report(curtain, "wposition:40");
        rig.await(() -> bar.getLeftSeekBar().getProgress() == 40f);
        screen.findViewById(R.id.llOpen).performClick();
        rig.awaitCommand("WY+WINDOW=OPEN");
        rig.report(curtain, "montor:open");
        rig.await(() -> bar.getLeftSeekBar().getProgress() > 40f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(100f, bar.getLeftSeekBar().getProgress(), 0f);
    }
}
