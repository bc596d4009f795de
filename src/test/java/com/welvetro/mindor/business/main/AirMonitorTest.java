/*
 * Drives the kqy001 monitor's screen through DeviceRig: history is registered for the device
 * before it connects, the screen is opened, and the test then checks the command sent on opening,
 * a reported reading turned into a pollution level, a command sent by a button and the PM2.5
 * history chart.
 */
package com.welvetro.mindor.business.main;

import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The air-quality monitor (kqy001): live readings over MQTT, commands back to it, history charts. */
@RunWith(RobolectricTestRunner.class)
public class AirMonitorTest {
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void readingsArriveCommandsGoOutAndHistoryIsCharted() throws Exception {
        Device kqy = DeviceRig.device("kqy001", "客厅空气", true);
        // Two PM2.5 history points, so the chart's first data set must hold two entries.
        rig.extras.put(kqy, Map.of("history", Map.of("pm25_data", List.of(
                Map.of("date", "2024-05-01 10:00", "value", "30"), Map.of("date", "2024-05-01 10:01", "value", "82")))));
        rig.connect(kqy);
        DeviceActivity screen = rig.open(DeviceActivity.class, kqy);
        // Opening the screen must send the station request before readings are reported.
        rig.awaitCommand(kqy, "WY+kqy=Station");

        // PM2_5 of 80 is expected to show as 轻度污染; brightness 3 is the level the next button
        // builds on.
        rig.report(kqy, "{\"PM2_5\":80,\"CO2\":500,\"HCHO\":5,\"TVOC\":10,\"TEMP\":25,\"RH\":40,"
                + "\"LightMode\":1,\"brightness\":3,\"ScreenStatus\":1}");
        TextView level = screen.findViewById(R.id.tv_qu_fragment_all);
        waitFor(() -> "轻度污染".equals(level.getText().toString()));

        screen.findViewById(R.id.ll_light_up).performClick();
        // The reported brightness of 3 plus one step gives the expected command with 4.
        rig.awaitCommand(kqy, "WY+brightness:4");

        // Only a DataFragment titled PM2.5 is checked; if the loop ends without one, the test
        // fails.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof DataFragment)) continue;
            TextView title = f.requireView().findViewById(R.id.tv_table_name);
            if (!title.getText().toString().startsWith("PM2.5")) continue;
            LineChart chart = f.requireView().findViewById(R.id.mLineChar);
            waitFor(() -> chart.getData() != null);
            assertEquals(2, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
            return;
        }
        throw new AssertionError("no PM2.5 tab");
    }
}
