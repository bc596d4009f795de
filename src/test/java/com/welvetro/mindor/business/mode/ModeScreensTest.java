/*
 * Exercises the scene screens: creating a mode with a time condition, an icon and device tasks;
 * running, switching, editing and deleting modes from the mode tab; adding an IR remote task in
 * the editor; and the weather the tab shows for the city LocationService resolves. Each test
 * starts its own backend, points App.backendOverride at it, saves a user through UserZone and
 * seeds two devices; stop undoes the override. Results are checked by reading the backend back
 * over OkGo and parsing it with Gson, not only by what the screens show. Screens opened for a
 * result are built from the captured Intent, and their result is fed back with receiveResult.
 */
package com.welvetro.mindor.business.mode;

import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.loaded;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.toast;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.services.LocationService;
import com.welvetro.mindor.common.ExtrasKt;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.ModeCond;
import com.welvetro.mindor.entity.ModeIrDeviceWrapper;
import com.welvetro.mindor.entity.ModeTask;
import com.welvetro.mindor.entity.ModeWrapper;
import com.welvetro.mindor.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendStandIn;
import backend.SceneRoutes;
import okhttp3.HttpUrl;

/** Scenes: the mode tab of the home screen, creating and editing modes; the located city's weather. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ModeScreensTest {
    private static final String USER = "100001";
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        // Clears sticky events, so a mode posted sticky by an earlier test cannot reach this
        // test's editor.
        EventBus.getDefault().removeAllStickyEvents();
        backend = new BackendStandIn().start();
        // The override points the app's HTTP calls at this test's backend; stop resets it, because
        // the field is static.
        App.backendOverride = HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        // Saves the user, so the screens ask for USER's data.
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
        // lamp1 has equipmentState 2 and fan1 has 1; the tab's count line later expects two
        // devices, one of them in use.
        backend.addDevice(USER, Map.of("equipmentId", "lamp1", "productId", "BPS001", "deviceName", "台灯",
                "equipmentNote", "台灯", "equipmentState", "2", "isOn", "0"));
        backend.addDevice(USER, Map.of("equipmentId", "fan1", "productId", "BPS001", "deviceName", "风扇",
                "equipmentNote", "风扇", "equipmentState", "1", "isOn", "0"));
    }

    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    private static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** The view of the dialog last shown through this fragment manager. */
    private static View dialog(FragmentManager manager) throws InterruptedException {
        // Idles first so a dialog just requested is attached. It then scans from the newest
        // fragment back, because fragments that are not dialogs can sit in the same manager.
        idle(30);
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof DialogFragment) return fragments.get(i).requireView();
        throw new AssertionError("no dialog");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the saved modes back from the backend; index 0 is the first mode saved.
     */
    private static List<ModeWrapper> modes() throws Exception {
        String body = OkGo.<String>get("https://api.vendor.example/api/mode/getDeviceModel").params("userId", USER)
                .execute().body().string();
        return new Gson().fromJson(body, com.welvetro.mindor.entity.ModeListWrapper.class).data;
    }

    /**
     * Returns the stored isOn of the device with that id, or null when no device matches.
     */
    private static String deviceOn(String equipmentId) throws Exception {
        String body = OkGo.<String>get("https://api.backend.example/api/mode/getDeviceList").params("userId", USER)
                .execute().body().string();
        for (Device d : new Gson().fromJson(body, com.welvetro.mindor.entity.DeviceDataBean.class).data)
            if (d.equipmentId.equals(equipmentId)) return d.isOn;
        return null;
    }

    @Test // create (and the empty name the screen refuses)
    public void newModeNeedsANameThenSavesItsTimeIconAndTwoDeviceTasks() throws Exception {
        AddModeNewActivity add = Robolectric.buildActivity(AddModeNewActivity.class).setup().get();
        // Confirming before a name is entered must be refused with a toast.
        add.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> "请输入模式名称".equals(toast()));
        ((TextView) add.findViewById(R.id.etName)).setText("回家");

        // Adds a time condition. The dialog's time entry opens ModeTimeCheckActivity for a result,
        // its wheels are set to hour 7 and minute 30, and its result Intent is fed back.
        add.findViewById(R.id.llAddCondition).performClick();
        dialog(add.getSupportFragmentManager()).findViewById(R.id.llTimeSet).performClick();
        Intent timeAsk = shadowOf(add).getNextStartedActivityForResult().intent;
        ModeTimeCheckActivity time = Robolectric.buildActivity(ModeTimeCheckActivity.class, timeAsk).setup().get();
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.min)).setCurrentItem(30);
        time.findViewById(R.id.tvConfirm).performClick();
        shadowOf(add).receiveResult(timeAsk, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        // A one-tap condition must be refused while a time condition exists.
        add.findViewById(R.id.ivAddCond).performClick();
        dialog(add.getSupportFragmentManager()).findViewById(R.id.llOnce).performClick();
        waitFor(() -> "定时设置和一键执行只能二选一".equals(toast()));

        // Round i uses the first add-task entry and then the add icon, and picks device row i and
        // action row i. The saved tasks below show row 0 as lamp on (1) and row 1 as fan off (0).
        for (int i = 0; i < 2; i++) {
            add.findViewById(i == 0 ? R.id.llAddTask : R.id.ivAddTask).performClick();
            dialog(add.getSupportFragmentManager()).findViewById(R.id.llDevice).performClick();
            Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
            AddModeDeviceActivity devices = Robolectric.buildActivity(AddModeDeviceActivity.class, pick).setup().get();
            waitFor(() -> count(devices.findViewById(R.id.rvList)) == 2);
            row(devices.findViewById(R.id.rvList), i).performClick();
            row(dialog(devices.getSupportFragmentManager()).findViewById(R.id.rv_date_view_mode_day), i).performClick();
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        }
        add.findViewById(R.id.llModeIcon).performClick();
        // Icon row 3 is saved as icon 4, so saved icons count from 1.
        row(dialog(add.getSupportFragmentManager()).findViewById(R.id.rvIcon), 3).performClick();
        add.findViewById(R.id.tvConfirm).performClick();
        waitFor(add::isFinishing);

        ModeWrapper saved = modes().get(0);
        assertEquals("回家", saved.name);
        assertEquals(4, (int) saved.icon);
        // conditions and tasks are stored as JSON strings inside the mode, so they are parsed a
        // second time.
        List<ModeCond> conds = new Gson().fromJson(saved.conditions, new TypeToken<List<ModeCond>>() {}.getType());
        assertEquals("timing 07:30", conds.get(0).type + " " + conds.get(0).startTime);
        List<ModeTask> tasks = new Gson().fromJson(saved.tasks, new TypeToken<List<ModeTask>>() {}.getType());
        assertEquals("台灯=1", tasks.get(0).equipmentName + "=" + tasks.get(0).execute);
        assertEquals("风扇=0", tasks.get(1).equipmentName + "=" + tasks.get(1).execute);
    }

    /**
     * Saves a mode straight to the backend, with icon 2 and state 1, so the tab and editor tests
     * start from known modes without going through the screens.
     */
    private static void save(String name, String conditions, String tasks) throws Exception {
        ModeWrapper mode = new ModeWrapper();
        mode.name = name;
        mode.userId = USER;
        mode.icon = 2;
        mode.state = 1;
        mode.conditions = conditions;
        mode.tasks = tasks;
        OkGo.<String>post("https://prod.example/api/mode/operateDeviceModel").upJson(new Gson().toJson(mode)).execute().close();
    }

    /** The mode tab, as HomeActivity holds it (HomeActivity itself stops under Robolectric in Bugly.init). */
    private static View modeTab() throws InterruptedException {
        // A plain FragmentActivity hosts the tab; commitNow attaches it at once, so the view
        // exists after idling.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ModeNewFragment tab = ModeNewFragment.Companion.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle(30);
        return tab.requireView();
    }

    /** The platform geocoder, answering the place a test sets. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so a test can set it before the service asks; it stays set for any later use of
         * the shadow in the same run.
         */
        static List<Address> places;

        /**
         * Ignores the coordinates and the max count and returns the places the test set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }
    }

    @Test // the mode tab lists modes, runs a one-tap one, switches a timed one off, edits and deletes it
    public void modeTabRunsSwitchesEditsAndDeletesModes() throws Exception {
        // One one-tap mode that turns fan1 on and one timed mode that turns lamp1 off at 22:00,
        // saved in that order.
        save("一键回家", "[{\"type\":\"once\",\"desc\":\"一键执行\"}]",
                "[{\"type\":\"device\",\"equipmentId\":\"fan1\",\"equipmentName\":\"风扇\",\"execute\":\"1\"}]");
        save("晚安", "[{\"type\":\"timing\",\"startTime\":\"22:00\",\"week\":\"0\"}]",
                "[{\"type\":\"device\",\"equipmentId\":\"lamp1\",\"equipmentName\":\"台灯\",\"execute\":\"0\"}]");
        View tab = modeTab();
        View rv = tab.findViewById(R.id.rv_mode_fragment_mode);
        // The list and the count line load separately, so the test waits for both.
        waitFor(() -> count(rv) == 2 && text(tab, R.id.tv_online_count_fragment_mode_two).equals("设备总数2,在使用中设备1"));
        assertEquals("一键执行", text(row(rv, 0), R.id.tvCondition));
        assertEquals("22:00执行模式", text(row(rv, 1), R.id.tvCondition));

        // Tapping a one-tap mode asks for confirmation in a dialog of the tab's child fragment
        // manager.
        row(rv, 0).performClick();
        View ask = dialog(FragmentManager.findFragment(tab).getChildFragmentManager());
        assertEquals("确定运行“一键回家”模式？", text(ask, R.id.tvMode));
        ask.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> "模式运行成功！".equals(toast()));
        loaded(); // the list the run reloads, before the next tap
        // Running the mode must have set fan1's isOn to 1 on the backend.
        assertEquals("1", deviceOn("fan1"));

        // Tapping a timed mode switches it off, and the backend must store state 0.
        row(rv, 1).performClick();
        waitFor(() -> text(row(rv, 1), R.id.tvCondition).equals("定时执行已关闭"));
        assertEquals(0, (int) modes().get(1).state);

        row(rv, 1).findViewById(R.id.llEdit).performClick();
        // The edit screen is started through the application, so its Intent is taken from the
        // application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ModeEditNewActivity editor = Robolectric.buildActivity(ModeEditNewActivity.class, open).setup().get();
        assertEquals("晚安", ((TextView) editor.findViewById(R.id.etName)).getText().toString());
        ((TextView) editor.findViewById(R.id.etName)).setText("早安");
        ((CommonTitleBar) editor.findViewById(R.id.titleBar)).getRightTextView().performClick();
        waitFor(editor::isFinishing);
        assertEquals("早安", modes().get(1).name);

        // A second editor built from the same Intent reopens the renamed mode, this time to delete
        // it.
        editor = Robolectric.buildActivity(ModeEditNewActivity.class, open).setup().get();
        editor.findViewById(R.id.btnDelete).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its text 确定.
        dialog(editor.getSupportFragmentManager()).findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        waitFor(editor::isFinishing);
        assertEquals(1, modes().size());
    }

    @Test // the editor adds an IR remote task (one of two remotes), changes its remote, and saves it
    public void editorAddsARemoteTaskChangesItsRemoteAndSavesIt() throws Exception {
        // Creates two remotes for the user: 空调 of rcType 1 in 客厅 and 电视 of rcType 2 in 卧室.
        for (String[] rc : new String[][]{{"空调", "1", "客厅"}, {"电视", "2", "卧室"}})
            OkGo.<String>post("https://api.irhub.example/api/irc/remote/createBrandRemoteControl").params("userId", USER)
                    .params("rcName", rc[0]).params("rcType", rc[1]).params("rcRoom", rc[2]).execute().close();
        save("晚安", "[{\"type\":\"timing\",\"startTime\":\"22:00\",\"week\":\"0\"}]",
                "[{\"type\":\"device\",\"equipmentId\":\"lamp1\",\"equipmentName\":\"台灯\",\"execute\":\"0\"}]");
        // The editor takes the mode to edit from this sticky EventBus event, since it is built
        // without an Intent.
        EventBus.getDefault().postSticky(modes().get(0));
        ModeEditNewActivity editor = Robolectric.buildActivity(ModeEditNewActivity.class).setup().get();
        editor.findViewById(R.id.ivAddTask).performClick();
        dialog(editor.getSupportFragmentManager()).findViewById(R.id.llIr).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddModeIrActivity remotes = Robolectric.buildActivity(AddModeIrActivity.class, pick).setup().get();
        View rv = remotes.findViewById(R.id.rvList);
        waitFor(() -> count(rv) == 2);
        assertEquals("电视/卧室", text(row(rv, 1), R.id.tvName) + "/" + text(row(rv, 1), R.id.tvRoom));
        row(rv, 1).performClick();
        // Action row 1 is saved as execute 0 and shown as 电源关闭.
        row(dialog(remotes.getSupportFragmentManager()).findViewById(R.id.rv_date_view_mode_day), 1).performClick();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(remotes).getResultIntent());
        View tasks = editor.findViewById(R.id.rvTask);
        assertEquals("电视 电源关闭 智能遥控", text(row(tasks, 1), R.id.tvName) + " "
                + text(row(tasks, 1), R.id.tvTaskName) + " " + text(row(tasks, 1), R.id.tvTip));

        // Tapping the task's name opens a dialog for choosing another remote; row 0 switches the
        // task to 空调.
        row(tasks, 1).findViewById(R.id.tvName).performClick();
        View change = dialog(editor.getSupportFragmentManager()).findViewById(R.id.rvList);
        waitFor(() -> count(change) == 2);
        row(change, 0).performClick();
        assertEquals("空调", text(row(tasks, 1), R.id.tvName));
        ((CommonTitleBar) editor.findViewById(R.id.titleBar)).getRightTextView().performClick();
        waitFor(editor::isFinishing);

        // The first remote's id must be the saved task's equipmentId, and productId carries the
        // rcType, 1 for 空调.
        String rcs = OkGo.<String>get("https://api.example/api/mode/getRcList").params("userId", USER).execute().body().string();
        List<ModeTask> saved = new Gson().fromJson(modes().get(0).tasks, new TypeToken<List<ModeTask>>() {}.getType());
        ModeTask ir = saved.get(1);
        assertEquals("remote 空调 1 0", ir.type + " " + ir.equipmentName + " " + ir.productId + " " + ir.execute);
        assertEquals(new Gson().fromJson(rcs, ModeIrDeviceWrapper.class).data.get(0).id.toString(), ir.equipmentId);
    }

    @Test // the city LocationService finds is the one the mode tab shows the weather of
    @Config(shadows = PlaceGeocoder.class)
    public void locatedCityGivesTheModeTabItsWeather() throws Exception {
        // Weather for 深圳 is served when the tab asks for that city.
        SceneRoutes.WEATHER.put("深圳", Map.of("city", "深圳", "wea", "晴", "wea_img", "qing", "tem", "26",
                "date", "2024-05-01", "week", "星期三", "air_level", "优"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION); // GPS needs the precise one
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is enabled so the service's location request can receive the simulated fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address place = new Address(Locale.CHINA);
        place.setCountryName("中国");
        place.setAdminArea("广东省");
        place.setLocality("深圳市");
        // The geocoder answers with locality 深圳市, and CITY_ADDRESS is expected without the
        // trailing 市.
        PlaceGeocoder.places = List.of(place);
        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        // The simulated fix is delivered to the service's listener; idling then lets the geocoding
        // step finish.
        shadowOf(locations).simulateLocation(fix);
        idle(30);
        assertEquals("深圳", ExtrasKt.getCITY_ADDRESS());

        View tab = modeTab();
        // The address line reads city/weather, and the temperature is shown with a degree sign.
        waitFor(() -> text(tab, R.id.tv_address_fragment_mode).equals("深圳/晴"));
        assertEquals("26°", text(tab, R.id.tv_tem_fragment_mode));
    }
}
