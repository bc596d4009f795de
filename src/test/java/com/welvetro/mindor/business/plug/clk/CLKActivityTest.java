/*
 * Robolectric test that drives the clock light's page through the same DeviceRig rule. It checks
 * the switch over the broker, then the light mode saved on the back end, then the voice group flow
 * across three pages. Back-end data is seeded and read with direct OkGo calls. Each later page is
 * built from the intent the page before it started.
 */
package com.welvetro.mindor.business.plug.clk;

import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.tapRow;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.business.plug.clk.bean.LightOpWrapper;
import com.welvetro.mindor.business.plug.clk.voice.AddClkVoiceDeviceActivity;
import com.welvetro.mindor.business.plug.clk.voice.ClkVoiceActivity;
import com.welvetro.mindor.business.plug.clk.voice.ClkVoiceTypeCheckActivity;
import com.welvetro.mindor.entity.Device;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The CLK001 light/clock opened from the device list: switch over the broker, light mode and voice group on the back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CLKActivityTest {
    /**
     * The rule field must be public, and each test method gets a new rig.
     */
    @Rule
    public final DeviceRig rig = new DeviceRig();

    @Test
    public void clockLightSwitchesSavesItsLightAndGroupsADeviceForVoice() throws Exception {
        Device clock = DeviceRig.device("CLK001", "床头钟", true);
        Device lamp = DeviceRig.device("LUM001", "床头灯", true), plug = DeviceRig.device("XPS001", "床头插座", true);
        rig.connect(clock, lamp, plug);
        String[] types = {"灯", "插座", "窗帘"};   // the voice types the back end offers
        // Type ids start at 1 and follow the array order, so "灯" is 1.
        for (int i = 0; i < types.length; i++) rig.backend.addDevice("voicetypes", Map.of("id", i + 1, "typeName", types[i]));
        // The light was left at intensity 0; its switch and mask still follow its state.
        OkGo.<String>post("https://api.vendor.example/api/ai/voice/light/mode/save").upJson("{\"equipmentId\":\""
                + clock.equipmentId + "\",\"productId\":\"CLK001\",\"lightStatus\":0,\"lightIntensity\":0}").execute().close();
        CLKActivity screen = rig.open(CLKActivity.class, clock);
        // Waits for the page's state query so the report below answers it.
        rig.awaitCommand(clock, "WY+SWITCH=Station");
        // The report turns the switch on, so the tap then sends the off command "=0".
        rig.report(clock, "LI+SW=1");
        TextView state = screen.findViewById(R.id.tvSwitch);
        waitFor(() -> state.getText().toString().equals(screen.getString(R.string.on)));
        screen.findViewById(R.id.llSwitch).performClick();
        rig.awaitCommand(clock, "WY+IONfAN=0");

        loaded(); // the light's record
        // The mask shows while the saved light status is 0.
        waitFor(() -> screen.findViewById(R.id.tvMask).getVisibility() == View.VISIBLE); // light off
        // The mask hides at once, but the back end is polled because the save to it completes
        // later.
        screen.findViewById(R.id.tvLightStatus).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tvMask).getVisibility());
        waitFor(() -> lightHeld(clock).lightStatus == 1);

        screen.findViewById(R.id.llVoice).performClick();
        ActivityController<ClkVoiceActivity> group = Robolectric.buildActivity(ClkVoiceActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        ClkVoiceActivity voice = group.get();
        TextView bound = voice.findViewById(R.id.tvRelateTip);
        // No device is bound to the group at first.
        waitFor(() -> bound.getText().toString().equals("暂未关联设备"));
        voice.findViewById(R.id.llRelate).performClick();
        AddClkVoiceDeviceActivity add = Robolectric.buildActivity(AddClkVoiceDeviceActivity.class,
                shadowOf(voice).getNextStartedActivity()).setup().get();
        RecyclerView usable = add.findViewById(R.id.rv_activity_brand);
        // Two devices can be added even though three are connected.
        waitFor(() -> usable.getAdapter().getItemCount() == 2);
        tapRow(usable, 1);
        Intent typeIntent = shadowOf(add).getNextStartedActivity();
        ClkVoiceTypeCheckActivity type = Robolectric.buildActivity(ClkVoiceTypeCheckActivity.class, typeIntent).setup().get();
        waitFor(() -> ((RecyclerView) type.findViewById(R.id.rvType)).getAdapter().getItemCount() == 3);
        type.findViewById(R.id.tvSave).performClick();
        // Saving with a type finishes the type page.
        waitFor(type::isFinishing);

        // Pausing and resuming the group page makes it load its binding again.
        group.pause().resume(); // back on the group
        waitFor(() -> bound.getText().toString().equals("已关联1个设备"));
    }

    /**
     * Any failure becomes an AssertionError, so the helper can be used in a waitFor lambda without
     * a try block.
     */
    private LightOpWrapper.LightOpBean lightHeld(Device d) {
        try {
            String body = OkGo.<String>get("https://api.vendor.example/api/ai/voice/light/mode")
                    .params("equipmentId", d.equipmentId).params("productId", d.productId).execute().body().string();
            return new Gson().fromJson(body, LightOpWrapper.class).data;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
