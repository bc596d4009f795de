package com.welvetro.mindor.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braderio.utils.SpUtils;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.main.MainRoomFragment;
import com.welvetro.mindor.business.main.RoomActivity;
import com.welvetro.mindor.business.mine.UserCenterFragment;
import com.welvetro.mindor.entity.WallClassBean;
import com.welvetro.mindor.entity.WallRes;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

/** The home shell as a logged-in user opens it: services and tabs, devices, rooms, wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeActivityTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = Screens.backendFor("100001");
        backend.addDevice("100001", Map.of("equipmentId", "E1", "productId", "XPS001", "equipmentNote", "Desk lamp",
                "equipmentState", "2", "isOn", "1", "equipmentRoom", "客厅"));
        backend.addDevice("100001", Map.of("equipmentId", "E2", "productId", "XPS001", "equipmentNote", "Fan",
                "equipmentState", "1", "isOn", "0", "equipmentRoom", "卧室"));
    }

    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    @Test
    public void homeBindsItsServicesAndItsTabsSwitchPages() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        HomeActivity home = Screens.launchHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        ViewGroup tabs = home.findViewById(R.id.tab_activity_main);
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (!(page instanceof DialogFragment)) assertEquals(page.getClass().getSimpleName(), page instanceof UserCenterFragment, !page.isHidden());
    }

    @Test
    public void deviceListShowsTheAccountsDevicesAndRefusesTheOfflineOne() throws Exception {
        HomeActivity home = Screens.launchHome();
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Screens.layOut(list);
        TextView fan = Screens.shown(list, "Fan");
        assertEquals(0.5f, fan.getAlpha(), 0);
        assertEquals(1f, Screens.shown(list, "Desk lamp").getAlpha(), 0);
        ((View) fan.getParent()).findViewById(R.id.tvSwitch).performClick();
        assertEquals(home.getString(R.string.device_offline), Screens.toastText());

        ((View) fan.getParent()).performLongClick();
        Screens.clickInDialog(home.getString(R.string.confirm));
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void roomTabShowsRoomsWithTheirDevicesAndSwitchesARoom() throws Exception {
        Screens.addRooms("100001", "客厅", "卧室");
        HomeActivity home = Screens.launchHome();
        Fragment main = home.getSupportFragmentManager().getFragments().get(0);
        Fragment rooms = main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainRoomFragment).findFirst().get();
        RecyclerView list = rooms.requireView().findViewById(R.id.rv_home_device);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Screens.layOut(list);
        View livingRoom = (View) Screens.shown(list, "客厅").getParent();
        assertEquals("1个设备", ((TextView) livingRoom.findViewById(R.id.tvTip)).getText().toString());

        livingRoom.findViewById(R.id.cb_room_switch).performClick();
        Screens.waitFor(() -> roomList().contains("\"roomName\":\"客厅\",\"userId\":\"100001\",\"roomSort\":0,\"roomState\":1"));
        livingRoom.performClick();
        assertEquals(RoomActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingAWallpaperIsKeptOnTheAccountAndUsedAtHome() throws Exception {
        List<WallRes.Wall> walls = new ArrayList<>();
        for (int id : new int[]{2, 3}) {
            WallRes.Wall wall = new WallRes.Wall();
            wall.id = id;
            wall.modeColor = id == 2 ? "#4A4A4A" : "#FFFFFF";
            walls.add(wall);
        }
        EventBus.getDefault().postSticky(new WallClassBean(3, walls));
        ApplyWallActivity apply = Robolectric.buildActivity(ApplyWallActivity.class).setup().get();
        apply.findViewById(R.id.ivApply).performClick();
        Screens.waitFor(apply::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, SpUtils.getInt(apply, "wall_bg", 0));
        assertEquals("#FFFFFF", SpUtils.getString(apply, "wall_bg_color", ""));
        String kept = OkGo.<String>get("https://api.example/api/app/img/getTopicBgs").params("userId", "100001").execute().body().string();
        assertTrue(kept, kept.contains("\"mainId\":3"));
    }

    private static String roomList() {
        try {
            return OkGo.<String>get("https://prod.smarthome.example/api/room/list").params("userId", "100001").execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
