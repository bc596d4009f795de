/*
 * Checks that the camera grid lists the cameras saved in the app database and marks as online only
 * those the camera SDK has been fed, then that tapping a camera leads through its video and
 * settings screens to sharing it. The cameras are stored on a joined worker thread before the grid
 * fragment is attached, so the grid's first load already sees both. Only the yard camera is fed to
 * FunSupport, so it alone should show as online. Teardown clears sticky EventBus events.
 */
package com.welvetro.mindor.business.camera;

import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.welvetro.mindor.business.share.ShareQrActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The camera grid from the saved cameras, with their status from the camera SDK, and one camera's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CameraTest {

    /**
     * Sticky events stay on the default EventBus singleton across tests, so clearing them here
     * keeps one test's posted screen data from reaching the next.
     */
    @After
    public void stop() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds an SDK device carrying only a serial and a display name, which are the only fields
     * this test sets or reads back.
     */
    private static FunDevice camera(String sn, String name) {
        FunDevice device = new FunDevice();
        device.devSn = sn;
        device.devName = name;
        return device;
    }

    @Test
    public void theGridShowsWhichCameraIsOnlineAndACameraOpensItsVideoAndSettings() throws Exception {
        FunDevice door = camera("SN-DOOR", "门口"), yard = camera("SN-YARD", "院子");
        // The insert runs on its own thread and is joined before the grid is created, so both rows
        // are stored before the grid queries them.
        Thread save = new Thread(() -> AppDatabase.getInstance().cameraDao().insertAll(List.of(door, yard)));
        save.start();
        save.join();
        // A fresh object with the yard's serial is fed, not the saved one, so the online match
        // cannot rest on object identity. The door camera is never reported.
        FunSupport.getInstance().feedDevice(camera("SN-YARD", "院子"), List.of());

        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraDeviceFragment grid = CameraDeviceFragment.Companion.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        RecyclerView list = grid.requireView().findViewById(R.id.rv_home_device);
        // waitFor polls because the grid fills asynchronously. It stops once the adapter holds
        // both saved cameras.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Row order is not assumed. If row 0 is named 院子, the yard is row 0, otherwise row 1, and
        // 1 - yardRow then gives the door's row.
        int yardRow = "院子".equals(((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString()) ? 0 : 1;
        // Status is compared by the resource id the background drawable was built from:
        // camera_zaixian for the fed camera and camera_lixian for the other.
        assertEquals(R.drawable.camera_zaixian, shadowOf(row(list, yardRow).findViewById(R.id.tv_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.camera_lixian, shadowOf(row(list, 1 - yardRow).findViewById(R.id.tv_status).getBackground()).getCreatedFromResId());

        row(list, yardRow).performClick();
        CameraDetailActivity video = next(home, CameraDetailActivity.class);
        ((CommonTitleBar) video.findViewById(R.id.title_bar)).getRightImageButton().performClick();
        CameraSettingActivity settings = next(video, CameraSettingActivity.class);
        settings.findViewById(R.id.rl_share_set).performClick();
        ShareQrActivity share = next(settings, ShareQrActivity.class);
        // The share screen gets the camera's serial, not its name, as share_content.
        assertEquals("SN-YARD", share.getIntent().getStringExtra("share_content"));
    }
}
