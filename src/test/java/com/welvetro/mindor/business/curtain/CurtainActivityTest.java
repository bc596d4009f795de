/*
 * Robolectric test of the curtain screen against DeviceRig, which plays both the device channel
 * and the back end. It opens a curtain of the right-side type and drives its slider from motor
 * reports and an open command. It then goes through the title-bar menu to the paster page and
 * checks that a paster bound there is still bound when the page is built again from the same
 * intent.
 */
package com.welvetro.mindor.business.curtain;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.entity.Device;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/** The Wi-Fi curtain opened from the device list: its type from the back end, position from the motor,
 *  and the pasters its title bar's menu binds to it (the curtain's paster page). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CurtainActivityTest {
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test // a curtain paster on the second gateway bound, still bound when the page opens again
    public void curtainShowsTheMotorsPositionOpensAndKeepsItsPaster() throws Exception {
        Device curtain = DeviceRig.device("WCT001", "客厅窗帘", true);
        // With curtainType set to right, the screen hides the left curtain image, which the wait
        // below checks.
        rig.extras.put(curtain, Map.of("curtainType", "right"));
        // A second curtain and two pasters on different gateways are connected, so the paster page
        // has more than one row to choose from.
        rig.connect(curtain, DeviceRig.device("WCT002", "卧室窗帘", true), paster("G1", "0005", "窗边贴"), paster("G2", "0010", "床头贴"));
        CurtainActivity screen = rig.open(CurtainActivity.class, curtain);
        rig.awaitCommand(curtain, "WY+WINDOW=GET_POSITION");
        waitFor(() -> screen.findViewById(R.id.ivCurtainLeft).getVisibility() == View.GONE);

        RangeSeekBar bar = screen.findViewById(R.id.seekBar);
        rig.report(curtain, "wposition:40");
        // The reported position 40 appears as the slider's left value.
        waitFor(() -> bar.getLeftSeekBar().getProgress() == 40f);
        screen.findViewById(R.id.llOpen).performClick();
        rig.awaitCommand(curtain, "WY+WINDOW=OPEN");
        rig.report(curtain, "montor:open");
        // After the open command and the motor's report, the slider climbs from 40; four seconds
        // of main-looper time bring it to 100.
        waitFor(() -> bar.getLeftSeekBar().getProgress() > 40f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(100f, bar.getLeftSeekBar().getProgress(), 0f);

        ((CommonTitleBar) screen.findViewById(R.id.title_activity_plug)).getRightImageButton().performClick();
        // The menu is a popup window, so it is reached through the application shadow's latest
        // popup.
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llAddBle).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        // The paster page is built by hand from the intent the menu started, since Robolectric
        // does not launch it.
        RecyclerView pasters = Robolectric.buildActivity(CurtainSuiActivity.class, page).setup().get().findViewById(R.id.rv_group);
        waitFor(() -> pasters.getAdapter().getItemCount() == 2);
        loaded(); // their join states
        tapRow(pasters, 1);
        waitFor(() -> row(pasters, 1).findViewById(R.id.tvSwitch).isSelected());
        // A second page built from the same intent has to load the binding from where it was
        // saved, not from the first page's state.
        RecyclerView again = Robolectric.buildActivity(CurtainSuiActivity.class, page).setup().get().findViewById(R.id.rv_group);
        waitFor(() -> again.getAdapter().getItemCount() == 2 && row(again, 1).findViewById(R.id.tvSwitch).isSelected());
        assertFalse(row(again, 0).findViewById(R.id.tvSwitch).isSelected());
    }

    /** A curtain paster on a gateway, as the back end lists it: its first element is at its own address. */
    private Device paster(String gateway, String unicast, String name) {
        Device d = DeviceRig.device("A6C132", name, true);
        rig.extras.put(d, Map.of("gateway", gateway, "unicast", unicast, "pasterName", name, "pid", "A6C132",
                "powerItems", "[{\"unicast\":\"" + unicast + "\",\"name\":\"开窗帘\"}]"));
        return d;
    }
}
