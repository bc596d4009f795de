/*
 * Robolectric tests drive the XPS004 plug screen and the screens it starts, through the DeviceRig
 * rule and an HTTP back end reached with OkGo. Each test opens the plug screen and finds its AC
 * tab fragment. It builds each started screen by hand from the intent the previous screen started,
 * then taps views in order. Afterwards it checks the UI and reads the AC record back through
 * acHeld. matchedAcPage posts a matched AC record first, so tests after the matching test skip IR
 * matching and start on the AC controls.
 */
package com.welvetro.mindor.business.plug.xps004;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.pickTime;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.XPS004AcDataWrapper;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The XPS004 air partner opened from the device list: matching an AC brand over IR, then AC control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class XPS004Test {
    /**
     * A JUnit rule gives each test its own rig, and the tests reach devices, commands, reports and
     * screens through it.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    /**
     * Searches the fragments the plug screen's fragment manager holds, and throws an
     * AssertionError instead of returning null, so callers can chain requireView.
     */
    private static XPS004IrFragment irTab(XPS004PlugActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof XPS004IrFragment) return (XPS004IrFragment) f;
        throw new AssertionError("no AC tab");
    }

    /** The AC tab shows the partner's AC (26 °C as a new record holds it). */
    private static boolean acShown(View tab) {
        // Both checks must pass: a visible nesIr panel still showing another or empty temperature
        // does not count as the AC being shown.
        return tab.findViewById(R.id.nesIr).getVisibility() == View.VISIBLE
                && ((TextView) tab.findViewById(R.id.tvTemp)).getText().toString().equals("26");
    }

    /** What the back end now holds for the partner's AC. */
    private XPS004AcDataWrapper.DataDTO acHeld(Device d) throws Exception {
        // A blocking OkGo call keyed by the device's equipmentId; Gson maps the body onto the
        // wrapper and only its data part is returned.
        String body = OkGo.<String>get("https://api.example/api/irc/device/getAirConditionerInfo")
                .params("equipmentId", d.equipmentId).execute().body().string();
        return new Gson().fromJson(body, XPS004AcDataWrapper.class).data;
    }

    @Test
    public void brandIsMatchedOverIrThenTheAcIsControlled() throws Exception {
        Device xps = DeviceRig.device("XPS004", "空调伴侣", true);
        // A second XPS004 partner with another name is connected too, so the brand match must
        // reach the opened one.
        rig.connect(xps, DeviceRig.device("XPS004", "卧室伴侣", true));
        XPS004PlugActivity screen = rig.open(XPS004PlugActivity.class, xps);
        View tab = irTab(screen).requireView();
        // llNoIr is the empty state the tab shows before any AC is matched.
        waitFor(() -> tab.findViewById(R.id.llNoIr).getVisibility() == View.VISIBLE);

        tab.findViewById(R.id.llAddIr).performClick();
        // Robolectric does not launch started activities, so the brand screen is built from the
        // intent the plug screen recorded; every later screen is built the same way.
        XPSIrBrandFourActivity brands = Robolectric.buildActivity(XPSIrBrandFourActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = brands.findViewById(R.id.rv_ir_brand);
        // The list must hold both brands before the second row, position 1, is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(list, 1);
        XPSIrBrandConnectActivity match = Robolectric.buildActivity(XPSIrBrandConnectActivity.class,
                shadowOf(brands).getNextStartedActivity()).setup().get();
        // Advancing the main looper by a second lets the match screen's delayed work run before
        // the first command is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each report answers the command awaited just before it, so the await, report, await,
        // report order must hold.
        rig.awaitCommand(xps, "WY+CI1302=FN:A5,9A,02,07,00,00,03,05,00,00,50,"); // start matching
        rig.report(xps, "Matching pattern");
        rig.awaitCommand(xps, "WY+CI1302=FN:A5,9A,02,06,00,00,03,06,1B,6B,"); // 美的's code 1B
        rig.report(xps, "Match succeeded");
        // The match screen finishes on success, and only then is the back end's record read.
        waitFor(match::isFinishing);
        assertEquals("美的", acHeld(xps).entity.airName);

        // Returning to the page must reload the record, since the tab waits for the AC's 26 to
        // show.
        rig.returnTo(screen); // back on the page
        waitFor(() -> acShown(tab));
        tab.findViewById(R.id.llHot).performClick();
        assertTrue(tab.findViewById(R.id.llHot).isSelected());
        waitFor(() -> {
            try {
                // operateCode is comma separated and index 4 holds the mode; heating must become
                // "02". Failures count as not yet, so a missing record or short code keeps
                // polling.
                return acHeld(xps).entity.operateCode.split(",")[4].equals("02");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test // an offline partner's AC keeps its state and the back end's record is not touched
    public void offlineAcRollsBackAModeChange() throws Exception {
        // The partner is created offline, the case under test.
        Device xps = DeviceRig.device("XPS004", "空调伴侣", false);
        XPS004PlugActivity screen = matchedAcPage(xps);
        View tab = irTab(screen).requireView();
        tab.findViewById(R.id.llHot).performClick();
        // The tap on heating is rolled back, and the cooling mode from the matched record stays
        // selected.
        assertFalse(tab.findViewById(R.id.llHot).isSelected());
        assertTrue(tab.findViewById(R.id.llCold).isSelected()); // the matched record's cooling mode
        // Idling 300 ms gives a late request time to land, so the "01" read afterwards shows the
        // record was left alone.
        Ui.idle(300);
        assertEquals("01", acHeld(xps).entity.operateCode.split(",")[4]);
    }

    @Test
    public void acTimerIsAddedFromThePageThenSwitchedOff() throws Exception {
        Device xps = DeviceRig.device("XPS004", "空调伴侣", true);
        XPS004PlugActivity screen = matchedAcPage(xps);
        View tab = irTab(screen).requireView();

        tab.findViewById(R.id.llClock1).performClick();
        ActivityController<IrXPSAddTime1Activity> list = Robolectric.buildActivity(IrXPSAddTime1Activity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        IrXPSAddTime1Activity timers = list.get();
        // ll_no_device shows that the list starts with no timers.
        waitFor(() -> timers.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);
        timers.findViewById(R.id.btn_add1).performClick();
        IrXPSAddTime1DetailActivity add = Robolectric.buildActivity(IrXPSAddTime1DetailActivity.class,
                shadowOf(timers).getNextStartedActivity()).setup().get();
        // Minutes are always 0, so these picks give 07:00 and 09:00, which the record must hold.
        pickHour(add, R.id.rlOpenTime, 7);
        pickHour(add, R.id.rlCloseTime, 9);
        // The title bar's right text saves the timer and closes the screen.
        titleBar(add).getRightTextView().performClick();
        waitFor(add::isFinishing);

        // Pausing and resuming the list screen is how it reloads, as when a user comes back to it.
        list.pause().resume();
        RecyclerView rows = timers.findViewById(R.id.rvRelate);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        XPS004AcDataWrapper.DataDTO.TimingListDTO held = acHeld(xps).timingList.get(0);
        assertEquals("07:00", held.startTime);
        assertEquals("09:00", held.endTime);
        // A new timer is held switched on, as state 1.
        assertEquals(1, (int) held.state);
        // The row's switch turns the timer off; the test polls until the record's state reads 0.
        row(rows, 0).findViewById(R.id.ivSwitch).performClick();
        waitFor(() -> {
            try {
                return acHeld(xps).timingList.get(0).state == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The partner's page once its AC is matched: the record XPSIrBrandConnectActivity sends, then the page open. */
    private XPS004PlugActivity matchedAcPage(Device xps) throws Exception {
        rig.connect(xps);
        // The body mirrors the record the match screen sends, with the user and equipmentId filled
        // in; close releases the response.
        OkGo.<String>post("https://api.example/api/irc/device/createIrAirPartner").upJson("{\"id\":0,\"userId\":\""
                + DeviceRig.USER + "\",\"productId\":\"XPS004\",\"equipmentId\":\"" + xps.equipmentId
                + "\",\"matchCode\":\"0A\",\"matchName\":\"格力\",\"airName\":\"格力\"}").execute().close();
        XPS004PlugActivity screen = rig.open(XPS004PlugActivity.class, xps);
        // The page counts as ready only once the tab shows the new record's 26.
        waitFor(() -> acShown(irTab(screen).requireView()));
        return screen;
    }

    private static void pickHour(Activity screen, int row, int hour) {
        pickTime(screen.findViewById(row), hour, 0);
    }

    /** Taps the row that opens a choice dialog, then the choice at position. */
    private static void pick(Activity screen, int row, int position) {
        screen.findViewById(row).performClick();
        // The choice dialog is only shown after the main looper runs, so it must idle before
        // getLatestDialog is used.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvList), position);
    }

    private static CommonTitleBar titleBar(Activity screen) {
        // The title bar is found anywhere in the window's view tree through Ui.find.
        return Ui.find(screen.getWindow().getDecorView(), CommonTitleBar.class);
    }

    @Test // sleep curve
    public void sleepCurveIsSetWithItsHoursAndShownOnTheAcPage() throws Exception {
        Device xps = DeviceRig.device("XPS004", "空调伴侣", true);
        XPS004PlugActivity screen = matchedAcPage(xps);
        View tab = irTab(screen).requireView();
        tab.findViewById(R.id.rlSleepSwitch).performClick();
        XPSAirSleepActivity sleep = Robolectric.buildActivity(XPSAirSleepActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        loaded(); // the screen's sleep record, as a user waits for it
        // rlSwitch turns the sleep curve on before its mode and hours are set.
        sleep.findViewById(R.id.rlSwitch).performClick();
        pick(sleep, R.id.rlMode, 1);                                                  // 制热
        sleep.findViewById(R.id.rlTime).performClick();
        Intent hoursIntent = shadowOf(sleep).getNextStartedActivity();
        XPSAirSleepTimeActivity hours = Robolectric.buildActivity(XPSAirSleepTimeActivity.class, hoursIntent).setup().get();
        loaded(); // and this screen's
        pickHour(hours, R.id.rlStartTime, 22);
        pickHour(hours, R.id.rlEndTime, 7);
        pick(hours, R.id.rlRepeat, 4);                                                // 自定义: Monday and Wednesday
        // Positions 0 and 2 of the custom week dialog are the two days, and the record must hold
        // them as "1,3".
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvList), 0);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvList), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDone).performClick();
        hours.findViewById(R.id.tvSave).performClick();
        // The hours screen's result is handed to the sleep screen by hand, because Robolectric
        // does not deliver results between activities built this way.
        shadowOf(sleep).receiveResult(hoursIntent, shadowOf(hours).getResultCode(), shadowOf(hours).getResultIntent());
        titleBar(sleep).getRightTextView().performClick(); // 保存
        waitFor(sleep::isFinishing);
        XPS004AcDataWrapper.DataDTO.SleepEntityDTO held = acHeld(xps).sleepEntity;
        assertEquals("22:00", held.startTime);
        assertEquals("07:00", held.endTime);
        assertEquals("1,3", held.week);
        // The choice at position 1 is held as mode 2.
        assertEquals(2, (int) held.mode);

        rig.returnTo(screen);
        // tvSleepTime on the AC tab becomes visible once the page shows the saved curve.
        waitFor(() -> tab.findViewById(R.id.tvSleepTime).getVisibility() == View.VISIBLE);
    }

    @Test // the hours screen loads the partner's timers and refuses hours that overlap one
    public void sleepHoursOverlappingATimerAreRefused() throws Exception {
        Device xps = DeviceRig.device("XPS004", "空调伴侣", true);
        XPS004PlugActivity screen = matchedAcPage(xps);
        // The timer from 23:00 to 01:00 crosses midnight and lies inside the 22:00 to 07:00 sleep
        // hours picked below.
        OkGo.<String>post("https://api.example/api/irc/device/operationTiming").upJson("{\"equipmentId\":\""
                + xps.equipmentId + "\",\"startTime\":\"23:00\",\"endTime\":\"01:00\",\"state\":1}").execute().close();
        irTab(screen).requireView().findViewById(R.id.rlSleepSwitch).performClick();
        XPSAirSleepActivity sleep = Robolectric.buildActivity(XPSAirSleepActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        loaded();
        sleep.findViewById(R.id.rlTime).performClick();
        XPSAirSleepTimeActivity hours = Robolectric.buildActivity(XPSAirSleepTimeActivity.class,
                shadowOf(sleep).getNextStartedActivity()).setup().get();
        loaded();
        pickHour(hours, R.id.rlStartTime, 22);
        pickHour(hours, R.id.rlEndTime, 7);
        hours.findViewById(R.id.tvSave).performClick();
        // Refused hours leave the screen open, so it must not be finishing after save.
        assertFalse(hours.isFinishing());
    }
}
