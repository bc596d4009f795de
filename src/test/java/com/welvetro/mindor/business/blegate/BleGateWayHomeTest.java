/*
 * Robolectric test of the mesh home screen where the phone serves as gateway. It starts empty; the
 * add button opens the provisioning screen, two nodes are provisioned by dispatching events on
 * MeshService, and once the home is resumed both are listed. A switch tap sends nothing until an
 * on/off status from the node arrives, and after that a tap sends an OnOffSetMessage to that node.
 * setUp grants permissions, initialises the SDK and empties the mesh table before each test.
 */
package com.welvetro.mindor.business.blegate;

import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.ui.DeviceProvisionActivity;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.welvetro.mindor.business.widget.MyCustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The phone-as-gateway home: nodes added through provisioning, then switched from the grid. */
@RunWith(RobolectricTestRunner.class)
public class BleGateWayHomeTest {
    private final App app = App.getInstance();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        app.initSdk();
        // Clearing runs on a worker thread and is waited on for up to five seconds, so nodes from
        // an earlier test are not listed.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance().meshDao().deleteAll()).get(5, TimeUnit.SECONDS);
    }

    /**
     * Walks the sent messages from newest to oldest and returns the latest on/off set message, or
     * null when none has been sent.
     */
    private static OnOffSetMessage lastOnOff() {
        List<MeshMessage> sent = MeshService.getInstance().getSentMessages();
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof OnOffSetMessage) return (OnOffSetMessage) sent.get(i);
        return null;
    }

    @Test
    public void provisionedNodesAppearAndSwitchOnceOnline() throws Exception {
        ActivityController<BleGateWayHome> home = Robolectric.buildActivity(BleGateWayHome.class).setup();
        // With the table emptied, the no-device layout is expected to show first.
        waitFor(() -> home.get().findViewById(R.id.rlNoDeviceAll).getVisibility() == View.VISIBLE);

        Ui.find(home.get().getWindow().getDecorView(), MyCustomView.class).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DeviceProvisionActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DeviceProvisionActivity> provision = Robolectric.buildActivity(DeviceProvisionActivity.class, next).setup();
        // Two nodes are provisioned by dispatching events directly; the next unicast address is
        // then expected to be 5.
        MeshService.getInstance().dispatchEvent(new ProvisioningEvent(null, "A4:C1:38:00:00:01", 1, new byte[16]));
        MeshService.getInstance().dispatchEvent(new ProvisioningEvent(null, "AC:C1:32:00:00:02", 2, new byte[16]));
        assertEquals(5, app.getMeshInfo().getNextUnicastAddress(1));
        // The provisioning screen is torn down and the home paused and resumed; that resume is
        // what the test relies on to see both nodes listed.
        provision.pause().stop().destroy();

        home.pause().resume();
        RecyclerView grid = home.get().findViewById(R.id.rvDevice);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        View plug = row(grid, 0);
        assertEquals("通断器", ((TextView) plug.findViewById(R.id.tv_name)).getText().toString());

        // A tap before any status has arrived must send nothing: the count of sent messages is
        // unchanged.
        int before = MeshService.getInstance().getSentMessages().size();
        plug.findViewById(R.id.tvSwitch).performClick();
        assertEquals(before, MeshService.getInstance().getSentMessages().size());

        // After a second of main-looper time, an OnOff status of 0 from address 2 is expected to
        // select the first row's background; the next tap then sends on/off 1 to address 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MeshService.getInstance().dispatchEvent(new StatusNotificationEvent(null, new NotificationMessage(2, new OnOffStatusMessage(0))));
        waitFor(() -> row(grid, 0).findViewById(R.id.rlBg).isSelected());
        row(grid, 0).findViewById(R.id.tvSwitch).performClick();
        assertEquals(2, lastOnOff().getDestinationAddress());
        assertEquals(1, lastOnOff().onOff);
    }
}
