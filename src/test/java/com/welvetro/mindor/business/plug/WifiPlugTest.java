package com.welvetro.mindor.business.plug;

import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.layOut;
import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.pickTime;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.business.plug.DeviceRig.device;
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
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.share.SwtStatusBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Wi-Fi plug: switching and reports over MQTT, protection, energy statistics, schedules and countdowns. */
@RunWith(RobolectricTestRunner.class)
public class WifiPlugTest {
    /**
     * As a rule, its before and after run around every test; only the MQTT test calls connect,
     * while the others only seed the back end.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    /**
     * Reads a view's current text; a ClassCastException means the id belongs to a view that is not
     * a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesOverMqttShowsReportsAndKeepsProtection() throws Exception {
        // State "2" makes the plug online and "1" makes the other one offline; each gets a fresh
        // equipmentId, so the two topics never overlap.
        Device plug = device("zcz002", "客厅插座", true), away = device("zcz001", "卧室插座", false);
        // Both log entries share the same hour key, so the screen's use for today should be 0.5 +
        // 0.75 = 1.25, which is what the test waits for below.
        String today = LocalDate.now() + " 09";
        rig.extras.put(plug, Map.of("powerLog", List.of(Map.of("time", today, "kwh", 0.5), Map.of("time", today, "kwh", 0.75))));
        // The rig subscribes to the C1 topics of both devices, so any command sent to the offline
        // one is recorded as well and checked at the end.
        rig.connect(plug, away);

        // A tap on the switch of an offline device must leave it unselected; the final assertion
        // shows that no switch command was sent either.
        PlugNormalActivity offline = rig.open(PlugNormalActivity.class, away);
        offline.findViewById(R.id.llSwitch).performClick();
        assertFalse(offline.findViewById(R.id.tvSwitch).isSelected());

        PlugNormalActivity screen = rig.open(PlugNormalActivity.class, plug);
        // Opening the screen sends a status query on C1; awaitCommand polls the recorded commands
        // until it arrives.
        rig.awaitCommand(plug, "WY+SWITCH=Station");
        waitFor(() -> "1.25".equals(text(screen, R.id.tv_use_power_two)));
        rig.report(plug, "{\"SWITCH\":1,\"CHARGE\":0,\"BEEP\":0,\"LED\":0}");
        waitFor(() -> screen.getString(R.string.on).equals(text(screen, R.id.tvSwitch)));
        // A data report with power 15 and co_data 12 must show as "15.00" and "12%".
        rig.report(plug, "{\"eventType\":\"data_report\",\"relay_state\":1,\"power\":15,\"co_data\":12}");
        waitFor(() -> "15.00".equals(text(screen, R.id.tv_current_power_two)));
        assertEquals("12%", text(screen, R.id.tv_gas_value));

        screen.findViewById(R.id.llProtect).performClick();
        // rig.start first asserts that the intent the plug screen sent names the protection
        // screen.
        PowerBatSetActivity protect = rig.start(PowerBatSetActivity.class, shadowOf(screen).getNextStartedActivity());
        waitFor(() -> "15".equals(text(protect, R.id.tvWarmDelay)));
        protect.findViewById(R.id.rlSwitch).performClick();
        // Turning protection on sends CHARGE_state 2, with power_refer and charge_time both 15.
        rig.awaitCommand(plug, "WY+ADC=CHARGE:{\"CHARGE_state\":2,\"power_refer\":15,\"charge_time\":15}");
        loaded(); // and the back end's record
        screen.findViewById(R.id.llProtect).performClick();
        // A second protection screen loads the state again, so its selected switch shows that the
        // setting was stored.
        PowerBatSetActivity again = rig.start(PowerBatSetActivity.class, shadowOf(screen).getNextStartedActivity());
        waitFor(() -> again.findViewById(R.id.rlSwitch).isSelected());

        // The switch text reads off as soon as the command is seen, without waiting for a report.
        screen.findViewById(R.id.llSwitch).performClick();
        rig.awaitCommand(plug, "WY+SWITCH=0");
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tvSwitch));
        // The only commands the offline device may have received are the Station queries; any
        // other SWITCH command on its C1 topic fails the test.
        assertFalse(rig.commands.stream().anyMatch(m -> m.startsWith(DeviceRig.topic(away, "C1") + " WY+SWITCH=")
                && !m.endsWith("Station")));
    }

    @Test
    public void energyStatisticsForTodaySevenAndThirtyDays() throws Exception {
        // The statistics come from the back end alone, so this test seeds the device and never
        // connects MQTT.
        Device plug = device("zcz001", "厨房插座", true);
        LocalDate day = LocalDate.now();
        // Expected totals are 0.5 + 1.5 = 2.0 for today; adding the entry from 3 days ago gives
        // 4.0 for seven days; adding the one from 20 days ago gives 8.0 for thirty days.
        rig.extras.put(plug, Map.of("powerLog", List.of(Map.of("time", day + " 08", "kwh", 0.5), Map.of("time", day + " 09", "kwh", 1.5),
                Map.of("time", day.minusDays(3) + " 10", "kwh", 2.0), Map.of("time", day.minusDays(20) + " 10", "kwh", 4.0))));
        rig.seed(plug);
        PlugNormalActivity screen = rig.open(PlugNormalActivity.class, plug);
        screen.findViewById(R.id.llPowerHis).performClick();
        BatHisActivity his = rig.start(BatHisActivity.class, shadowOf(screen).getNextStartedActivity());
        List<String> totals = new ArrayList<>();
        // waitFor runs the lambda again until it returns true, so totals is cleared on each pass
        // so that a partial load cannot pile up; the fragments are expected in the order today,
        // seven days, thirty days.
        waitFor(() -> {
            totals.clear();
            for (Fragment f : his.getSupportFragmentManager().getFragments())
                totals.add(((TextView) f.requireView().findViewById(R.id.tvTotal_two)).getText().toString());
            return totals.equals(List.of("2.0", "4.0", "8.0"));
        });
    }

    /**
     * Adds one schedule as a user would: opens the detail screen, sets the open time, picks a
     * single repeat day, confirms and saves with the title bar's right text.
     */
    private void addSchedule(PlugAddTime1Activity list, int hour, int minute, int weekday) {
        list.findViewById(R.id.btn_add1).performClick();
        PlugAddTime1DetailActivity detail = rig.start(PlugAddTime1DetailActivity.class, shadowOf(list).getNextStartedActivity());
        pickTime(detail.findViewById(R.id.rlOpenTime), hour, minute);
        detail.findViewById(R.id.rl_time1_repeat).performClick();
        // Lets the repeat dialog attach before its fragment is read; get(0) relies on it being the
        // detail screen's only fragment.
        idle(10);
        DialogFragment days = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = days.requireView().findViewById(R.id.rv_date_view_mode_day);
        // Days are 1-based, while adapter positions start at 0, so day 1 is the first row.
        rv.findViewHolderForAdapterPosition(weekday - 1).itemView.performClick();
        days.requireView().findViewById(R.id.tv_done).performClick();
        ((CommonTitleBar) detail.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // The detail screen finishes once the save is done, which makes it safe to add the next
        // one or to return to the list.
        waitFor(detail::isFinishing);
    }

    @Test
    public void schedulesAddedFromThePlugAreListed() throws Exception {
        Device plug = device("zcz001", "书房插座", true);
        rig.seed(plug);
        PlugNormalActivity screen = rig.open(PlugNormalActivity.class, plug);
        screen.findViewById(R.id.llClock1).performClick();
        PlugAddTime1Activity list = rig.start(PlugAddTime1Activity.class, shadowOf(screen).getNextStartedActivity());
        // The empty-list view must show before any schedule exists, and must be gone once rows are
        // listed.
        waitFor(() -> list.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        addSchedule(list, 7, 30, 1);
        addSchedule(list, 22, 5, 5);
        // Pausing and resuming the list stands in for coming back from the finished detail screen,
        // and that is when the list is expected to reload.
        rig.returnTo(list);
        RecyclerView rows = list.findViewById(R.id.rvRelate);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(((TextView) row(rows, 0).findViewById(R.id.tvTime)).getText().toString().contains("07:30"));
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_device).getVisibility());

        Device zwt = device("ZWT001", "玄关开关", true); // a switch's page marks its clock once it has a schedule
        rig.seed(zwt);
        SwitchZWT001PlugActivity page = rig.open(SwitchZWT001PlugActivity.class, zwt);
        page.findViewById(R.id.llClock1).performClick();
        // This schedule is added through a timer list opened from the switch's own page.
        addSchedule(rig.start(PlugAddTime1Activity.class, shadowOf(page).getNextStartedActivity()), 6, 15, 2);
        rig.returnTo(page);
        waitFor(() -> page.findViewById(R.id.llClock1).isSelected());
        page.findViewById(R.id.llClock1).performClick(); // the row's switch turns the schedule off
        PlugAddTime1Activity timers = rig.start(PlugAddTime1Activity.class, shadowOf(page).getNextStartedActivity());
        waitFor(() -> ((RecyclerView) timers.findViewById(R.id.rvRelate)).getAdapter().getItemCount() == 1);
        row(timers.findViewById(R.id.rvRelate), 0).findViewById(R.id.swc_switch).performClick();
        waitFor(() -> timers.getSupportFragmentManager().getFragments().isEmpty()); // its loading dialog gone: saved
        rig.returnTo(page);
        // After the only schedule is turned off, the page's clock mark must clear again.
        waitFor(() -> !page.findViewById(R.id.llClock1).isSelected());
    }

    @Test
    public void countdownsPerGangThenClearAll() throws Exception {
        Device zwt = device("ZWT002", "二位开关", true);
        rig.seed(zwt);
        // The device travels as a sticky EventBus event instead of an intent extra; the rig
        // removes sticky events before and after each test.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(zwt);
        ArrayList<SwtStatusBean> gangs = new ArrayList<>();
        for (String pos : new String[]{"rlSwt1", "rlSwt2"}) {
            SwtStatusBean g = new SwtStatusBean();
            g.setRlSwtPosition(pos);
            gangs.add(g);
        }
        // The cast picks the Serializable overload of putExtra for the ArrayList of gangs.
        Intent intent = new Intent(rig.app, PlugTimeCheckActivity.class).putExtra("list", (Serializable) gangs);
        Parcel sent = Parcel.obtain(); // as a switch screen starts it: the extras cross a parcel
        intent.writeToParcel(sent, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what was written.
        sent.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(sent);
        PlugTimeCheckActivity screen = rig.start(PlugTimeCheckActivity.class, intent);
        RecyclerView rows = screen.findViewById(R.id.rvBtnList);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Gang i gets hour i and minute 30, so row 0 counts down from 00:30 and row 1 from 01:30;
        // gang is copied so that the lambda captures an effectively final value.
        for (int i = 0; i < 2; i++) {
            int gang = i;
            pickTime(row(rows, i), i, 30);
            waitFor(() -> count(rows, gang).length() > 0); // the list reloaded with the saved countdown
        }
        // The message argument shows the actual text on failure; the 00:30 countdown must end in
        // its "turns on after" suffix.
        assertTrue(count(rows, 0), count(rows, 0).endsWith("后开"));
        assertTrue(count(rows, 1), count(rows, 1).startsWith("01:"));

        ((CommonTitleBar) screen.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // Lets the confirmation dialog attach, so that it is the screen's first fragment.
        idle(10);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        confirm.requireView().findViewById(R.id.tvOk).performClick();
        // Clearing all countdowns must leave both rows in place, each with an empty countdown.
        waitFor(() -> count(rows, 0).isEmpty() && count(rows, 1).isEmpty() && rows.getChildCount() == 2);
    }

    /** A row's countdown as the list shows it now; "" while the list is emptied for a reload. */
    private static String count(RecyclerView rows, int position) {
        // Lays out the list first so that holders exist for the visible positions; a null holder
        // means the rows are being replaced.
        layOut(rows);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tvCount)).getText().toString();
    }
}
