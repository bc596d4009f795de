package com.welvetro.mindor.business.plug;

import static com.welvetro.mindor.business.plug.DeviceScreens.device;
import static com.welvetro.mindor.business.plug.DeviceScreens.idle;
import static com.welvetro.mindor.business.plug.DeviceScreens.open;
import static com.welvetro.mindor.business.plug.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.share.SwtStatusBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Wi-Fi plug: switching and reports over MQTT, protection, energy statistics, schedules and countdowns. */
@RunWith(RobolectricTestRunner.class)
public class WifiPlugTest {
    private DeviceScreens s;

    @After
    public void close() throws Exception {
        s.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesOverMqttShowsReportsAndKeepsProtection() throws Exception {
        s = new DeviceScreens();
        Device plug = device("zcz002", "ZC1", "客厅插座", true), away = device("zcz001", "ZC2", "卧室插座", false);
        String today = LocalDate.now() + " 09";
        s.seed(plug, "powerLog", List.of(Map.of("time", today, "kwh", 0.5), Map.of("time", today, "kwh", 0.75)));
        s.seed(away);
        s.connectMqtt(plug, away);

        PlugNormalActivity offline = s.start(PlugNormalActivity.class, open(away));
        offline.findViewById(R.id.llSwitch).performClick();
        assertFalse(offline.findViewById(R.id.tvSwitch).isSelected());

        PlugNormalActivity screen = s.start(PlugNormalActivity.class, open(plug));
        s.awaitDeviceSide("/zcz002/ZC1/C1/ WY+SWITCH=Station");
        waitFor(() -> "1.25".equals(text(screen, R.id.tv_use_power_two)));
        s.report(plug, "{\"SWITCH\":1,\"CHARGE\":0,\"BEEP\":0,\"LED\":0}");
        waitFor(() -> screen.getString(R.string.on).equals(text(screen, R.id.tvSwitch)));
        s.report(plug, "{\"eventType\":\"data_report\",\"relay_state\":1,\"power\":15,\"co_data\":12}");
        waitFor(() -> "15.00".equals(text(screen, R.id.tv_current_power_two)));
        assertEquals("12%", text(screen, R.id.tv_gas_value));

        screen.findViewById(R.id.llProtect).performClick();
        PowerBatSetActivity protect = s.start(PowerBatSetActivity.class, shadowOf(screen).getNextStartedActivity());
        waitFor(() -> "15".equals(text(protect, R.id.tvWarmDelay)));
        protect.findViewById(R.id.rlSwitch).performClick();
        s.awaitDeviceSide("/zcz002/ZC1/C1/ WY+ADC=CHARGE:{\"CHARGE_state\":2,\"power_refer\":15,\"charge_time\":15}");
        screen.findViewById(R.id.llProtect).performClick();
        PowerBatSetActivity again = s.start(PowerBatSetActivity.class, shadowOf(screen).getNextStartedActivity());
        waitFor(() -> again.findViewById(R.id.rlSwitch).isSelected());

        screen.findViewById(R.id.llSwitch).performClick();
        s.awaitDeviceSide("/zcz002/ZC1/C1/ WY+SWITCH=0");
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tvSwitch));
        assertFalse(s.deviceSide.stream().anyMatch(m -> m.startsWith("/zcz001/ZC2/C1/ WY+SWITCH=")
                && !m.endsWith("Station")));
    }

    @Test
    public void energyStatisticsForTodaySevenAndThirtyDays() throws Exception {
        s = new DeviceScreens();
        Device plug = device("zcz001", "ZC4", "厨房插座", true);
        LocalDate day = LocalDate.now();
        s.seed(plug, "powerLog", List.of(Map.of("time", day + " 08", "kwh", 0.5), Map.of("time", day + " 09", "kwh", 1.5),
                Map.of("time", day.minusDays(3) + " 10", "kwh", 2.0), Map.of("time", day.minusDays(20) + " 10", "kwh", 4.0)));
        PlugNormalActivity screen = s.start(PlugNormalActivity.class, open(plug));
        screen.findViewById(R.id.llPowerHis).performClick();
        BatHisActivity his = s.start(BatHisActivity.class, shadowOf(screen).getNextStartedActivity());
        List<String> totals = new ArrayList<>();
        waitFor(() -> {
            totals.clear();
            for (Fragment f : his.getSupportFragmentManager().getFragments())
                totals.add(((TextView) f.requireView().findViewById(R.id.tvTotal_two)).getText().toString());
            return totals.equals(List.of("2.0", "4.0", "8.0"));
        });
    }

    private static void pickTime(FragmentActivity a, int clickId, int hour, int minute) {
        a.findViewById(clickId).performClick();
        ((WheelView) a.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) a.findViewById(R.id.min)).setCurrentItem(minute);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    private void addSchedule(PlugAddTime1Activity list, int hour, int minute, int weekday) {
        list.findViewById(R.id.btn_add1).performClick();
        PlugAddTime1DetailActivity detail = s.start(PlugAddTime1DetailActivity.class, shadowOf(list).getNextStartedActivity());
        pickTime(detail, R.id.rlOpenTime, hour, minute);
        detail.findViewById(R.id.rl_time1_repeat).performClick();
        idle(10);
        DialogFragment days = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = days.requireView().findViewById(R.id.rv_date_view_mode_day);
        rv.findViewHolderForAdapterPosition(weekday - 1).itemView.performClick();
        days.requireView().findViewById(R.id.tv_done).performClick();
        ((CommonTitleBar) detail.findViewById(R.id.titleBar)).getRightTextView().performClick();
        waitFor(detail::isFinishing);
    }

    @Test
    public void schedulesAddedFromThePlugAreListed() throws Exception {
        s = new DeviceScreens();
        Device plug = device("zcz001", "ZC3", "书房插座", true);
        s.seed(plug);
        PlugNormalActivity screen = s.start(PlugNormalActivity.class, open(plug));
        screen.findViewById(R.id.llClock1).performClick();
        PlugAddTime1Activity list = s.start(PlugAddTime1Activity.class, shadowOf(screen).getNextStartedActivity());
        waitFor(() -> list.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        addSchedule(list, 7, 30, 1);
        addSchedule(list, 22, 5, 5);
        s.returnTo(list);
        RecyclerView rows = list.findViewById(R.id.rvRelate);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTime)).getText().toString().contains("07:30"));
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_device).getVisibility());

        Device zwt = device("ZWT001", "ZW3", "玄关开关", true); // a switch's page marks its clock once it has a schedule
        s.seed(zwt);
        SwitchZWT001PlugActivity page = s.start(SwitchZWT001PlugActivity.class, open(zwt));
        page.findViewById(R.id.llClock1).performClick();
        addSchedule(s.start(PlugAddTime1Activity.class, shadowOf(page).getNextStartedActivity()), 6, 15, 2);
        s.returnTo(page);
        waitFor(() -> page.findViewById(R.id.llClock1).isSelected());
    }

    @Test
    public void countdownsPerGangThenClearAll() throws Exception {
        s = new DeviceScreens();
        Device zwt = device("ZWT002", "ZW1", "二位开关", true);
        s.seed(zwt);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(zwt);
        ArrayList<SwtStatusBean> gangs = new ArrayList<>();
        for (String pos : new String[]{"rlSwt1", "rlSwt2"}) {
            SwtStatusBean g = new SwtStatusBean();
            g.setRlSwtPosition(pos);
            gangs.add(g);
        }
        Intent intent = new Intent(DeviceScreens.app(), PlugTimeCheckActivity.class).putExtra("list", (Serializable) gangs);
        Parcel sent = Parcel.obtain(); // as a switch screen starts it: the extras cross a parcel
        intent.writeToParcel(sent, 0);
        sent.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(sent);
        PlugTimeCheckActivity screen = s.start(PlugTimeCheckActivity.class, intent);
        RecyclerView rows = screen.findViewById(R.id.rvBtnList);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            ((WheelView) screen.findViewById(R.id.hour)).setCurrentItem(i);
            ((WheelView) screen.findViewById(R.id.min)).setCurrentItem(30);
            screen.findViewById(R.id.btnSubmit).performClick();
            idle(1000);
            waitFor(() -> rows.getAdapter().getItemCount() == 2);
        }
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        idle(1000);
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCount);
        TextView second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCount);
        assertTrue(first.getText().toString(), first.getText().toString().endsWith("后开"));
        assertTrue(second.getText().toString(), second.getText().toString().startsWith("01:"));

        ((CommonTitleBar) screen.findViewById(R.id.titleBar)).getRightTextView().performClick();
        idle(10);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tvOk).performClick();
        waitFor(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            return rows.findViewHolderForAdapterPosition(0) != null
                    && ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCount)).getText().length() == 0;
        });
    }
}
