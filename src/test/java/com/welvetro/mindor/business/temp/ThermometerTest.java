package com.welvetro.mindor.business.temp;

import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.business.plug.DeviceRig.bleInRange;
import static com.welvetro.mindor.business.plug.DeviceRig.bleWrites;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.github.mikephil.charting.charts.LineChart;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The BLE thermometer (mtm001): measure over BLE, readings kept on the back end, history list and chart. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {
    /**
     * The service and characteristic the thermometer screen writes its mode command to and reads
     * the value from.
     */
    private static final String MAC = "A4:C1:38:00:00:01", SVC = "000000ff-0000-1000-8000-00805f9b34fb",
            CHR = "0000ff01-0000-1000-8000-00805f9b34fb";
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void measuresTwiceThenShowsHistoryAndChart() throws Exception {
        Device mtm = DeviceRig.device("mtm001", "体温计", true);
        rig.seed(mtm);
        // The advertised name equals the equipmentId, so that the screen can find the device by
        // scanning.
        bleInRange(mtm.equipmentId, MAC);
        TempActivity screen = rig.open(TempActivity.class, mtm);
        waitFor(() -> !BleManager.getInstance().getAllConnectedDevice().isEmpty());

        TextView now = screen.findViewById(R.id.tv_temp_now), last = screen.findViewById(R.id.tv_temp_his);
        BleManager.getInstance().setReadValue(MAC, SVC, CHR, "WY+MTM=36.5".getBytes());
        screen.findViewById(R.id.tv_query_person).performClick();
        // The last-reading label adds the ℃ unit, while the current label shows only the number,
        // as checked below.
        waitFor(() -> "36.5℃".equals(last.getText().toString()));
        BleManager.getInstance().setReadValue(MAC, SVC, CHR, "WY+MTM=25.1".getBytes());
        screen.findViewById(R.id.tv_query_thing).performClick();
        waitFor(() -> "25.1℃".equals(last.getText().toString()));
        assertEquals("25.1", now.getText().toString());
        // Each query writes its mode command first, so the order of writes follows the order of
        // the taps.
        assertEquals(List.of("WY+MTM=human", "WY+MTM=object"), bleWrites(MAC));

        screen.findViewById(R.id.ll_his).performClick();
        Intent his = shadowOf(screen).getNextStartedActivity();
        TempHisActivity list = rig.start(TempHisActivity.class, his);
        RecyclerView rows = list.findViewById(R.id.rv_temp_his);
        // Both measurements must have been stored on the back end for the history list to show two
        // rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        ((CommonTitleBar) list.findViewById(R.id.title_bar)).getRightImageButton().performClick();
        TempChartActivity chart = rig.start(TempChartActivity.class, shadowOf(list).getNextStartedActivity());
        LineChart plot = chart.findViewById(R.id.mChart);
        // The chart's data is set once its load finishes, so the data sets can only be counted
        // after that.
        waitFor(() -> plot.getData() != null);
        assertEquals(3, plot.getData().getDataSetCount()); // the curve, then one point per reading
    }
}
