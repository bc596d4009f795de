/*
 * Tests the hotel staff screens: logging in, the room list, and one room's Bluetooth mesh devices
 * and saved configuration. Setup starts a new back end and points App at it. It then seeds,
 * through admin posts, one staff account and two rooms for tenant 100200, grants the location,
 * Bluetooth and storage permissions, enables the Bluetooth adapter and puts a URL-recording
 * interceptor in front of OkGo's client. loginScreen and secondRoom walk from the login form to
 * the second room's BleHotelActivity for both tests. Teardown clears sticky events and the
 * override and stops the back end.
 */
package com.welvetro.mindor.business.hotel;

import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.toast;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.ui.DeviceProvisionActivity;
import com.welvetro.mindor.business.home.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Hotel staff log in, see the hotel's rooms and open one room's Bluetooth devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HotelTest {
    /**
     * Started fresh in start and stopped in stop.
     */
    private BackendStandIn backend;
    /** The addresses the app's requests name, before they are sent to the stand-in. */
    private final List<HttpUrl> asked = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // Sticky events posted during a test would otherwise reach subscribers in later tests.
        EventBus.getDefault().removeAllStickyEvents();
        App.backendOverride = null;
        backend.stop();
    }

    /**
     * Lets the JSON be written with single quotes inside Java strings. For example,
     * {tenantId:'100200'} is sent as {tenantId:"100200"}, and the unquoted keys stay as written.
     */
    private static void post(String path, String json) throws Exception {
        OkGo.<String>post("http://hotel-admin.example" + path).upJson(json.replace('\'', '"')).execute().close();
    }

    @Before
    public void start() throws Exception {
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        post("/admin/hotel/user/save", "{tenantId:'100200',account:'front',password:'h0tel',userName:'前台'}");
        // Room 2B is the second row the tests open. Its code read as hex, 0x2B, is 43, the mesh
        // ivIndex the tests expect.
        post("/admin/hotel/room/save", "{tenantId:'100200',code:'1A',name:'大床房',buildingNum:1,floorNum:2,doorNum:201}");
        post("/admin/hotel/room/save", "{tenantId:'100200',code:'2B',name:'双床房',buildingNum:1,floorNum:3,doorNum:301}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OkHttpClient.Builder client = OkGo.getInstance().getOkHttpClient().newBuilder();
        // Inserted at index 0, so it sees each request before the client's other interceptors, as
        // the URL the app named.
        client.interceptors().add(0, chain -> {
            asked.add(chain.request().url());
            return chain.proceed(chain.request());
        });
        // Replaces OkGo's shared client, so every later request in the test, including the admin
        // posts, passes through the recorder.
        OkGo.getInstance().setOkHttpClient(client.build());
    }

    /**
     * Ticks the agreement box and types the account with no password, so a test can first check
     * the refusal of an empty password.
     */
    private static HotelLoginActivity loginScreen() {
        HotelLoginActivity login = Robolectric.buildActivity(HotelLoginActivity.class).setup().get();
        login.findViewById(R.id.cb_activity_login).performClick();
        ((TextView) login.findViewById(R.id.et_name_activity_login)).setText("front");
        return login;
    }

    /** Logs in with the password and opens the second room of the list. */
    private static BleHotelActivity secondRoom(HotelLoginActivity login) throws Exception {
        ((TextView) login.findViewById(R.id.et_pwd_activity_login)).setText("h0tel");
        // Login with the password is expected to open HotelRoomActivity with both seeded rooms.
        login.findViewById(R.id.btn_login_activity_login).performClick();
        HotelRoomActivity rooms = next(login, HotelRoomActivity.class);
        RecyclerView list = rooms.findViewById(R.id.rvRoom);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is room 2B, shown with its name and code.
        assertEquals("双床房 编号：2B", ((TextView) row(list, 1).findViewById(R.id.tvName)).getText().toString());

        row(list, 1).performClick();
        // Clicking the row starts the room's device screen, which is returned.
        return next(rooms, BleHotelActivity.class);
    }

    @Test
    public void staffLogInListsTheRoomsAndARoomOpensItsDeviceScreen() throws Exception {
        HotelLoginActivity login = loginScreen();
        login.findViewById(R.id.btn_login_activity_login).performClick();
        // An empty password only gives a toast, and no activity is started.
        assertEquals(login.getString(R.string.pwd_must_not_empty), toast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        BleHotelActivity room = secondRoom(login);
        CommonTitleBar title = room.findViewById(R.id.titleBar);
        assertEquals("双床房", title.getCenterTextView().getText().toString());
        // The room's code, 2B, becomes the mesh network's ivIndex, 0x2B (43).
        assertEquals(0x2B, App.getInstance().getMeshInfo().ivIndex);

        title.getRightImageButton().performClick(); // a device added to the room, then deleted once confirmed
        // Runs the provisioning screen from the intent that the title bar's right button started.
        Robolectric.buildActivity(DeviceProvisionActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        // A provisioning event for one device address, which is expected to add one row to the
        // room.
        MeshService.getInstance().dispatchEvent(new ProvisioningEvent(null, "A4:C1:38:00:00:01", 1, new byte[16]));
        RecyclerView devices = room.findViewById(R.id.rvDevice);
        waitFor(() -> devices.getAdapter().getItemCount() == 1);
        row(devices, 0).performLongClick();
        Screens.clickInDialog(room.getString(R.string.confirm));
        // Confirming the long-press dialog deletes the device, and it leaves both the list and the
        // mesh nodes.
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(0, devices.getAdapter().getItemCount());
        assertTrue(App.getInstance().getMeshInfo().nodes.isEmpty());
    }

    @Test // the room's mesh saved by staff is kept by the back end and downloaded into the room again
    public void aSavedRoomConfigIsUploadedAndDownloadedBack() throws Exception {
        BleHotelActivity room = secondRoom(loginScreen());
        // Downloading before any save gives a toast that no configuration has been saved yet.
        room.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> "您还未保存过配置信息".equals(toast()));
        // The mesh object in use before the upload. A download replaces it with a new object,
        // which the reference check below detects.
        MeshInfo saved = App.getInstance().getMeshInfo();
        room.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "上传成功".equals(toast()));
        room.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> App.getInstance().getMeshInfo() != saved);
        assertEquals(0x2B, App.getInstance().getMeshInfo().ivIndex);
        // The downloaded mesh keeps both the room's ivIndex and the same network key bytes as the
        // uploaded one.
        assertArrayEquals(saved.networkKey, App.getInstance().getMeshInfo().networkKey);
        // The save is expected to have used a path ending in /upload-file.
        assertTrue(asked.stream().anyMatch(url -> url.encodedPath().endsWith("/upload-file")));
        // Every request recorded in this test must have used HTTPS.
        for (HttpUrl url : asked) assertTrue(url + " is encrypted", url.isHttps()); // the password, keys and auth code
    }
}
