package com.welvetro.mindor.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.services.LocationService;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.UserInfo;
import com.welvetro.mindor.share.websocket.socket.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** The home shell as a logged-in user opens it: tabs, the device list from the back end. */
@RunWith(HomeTestRunner.class)
@Config(application = App.class)
public class HomeActivityTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = "100001";
        user.nickName = "Ann";
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts HomeActivity with its three services bound the way the system would answer. */
    static HomeActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        WebSocketService ws = Robolectric.setupService(WebSocketService.class);
        bind(app, WebSocketService.class, ws.new ServiceBinder());
        bind(app, MQTTService.class, new Binder());
        bind(app, LocationService.class, new Binder());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void bind(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** The text of the latest toast; utilcode's ToastUtils shows it in its own view. */
    static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(android.R.id.message)).getText().toString();
    }

    static TextView shown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView t = shown(((android.view.ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void deviceListShowsTheAccountsDevicesAndRefusesTheOfflineOne() throws Exception {
        HomeActivity home = launchHome();
        RecyclerView list = home.findViewById(R.id.rv_home_device);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView fan = shown(list, "Fan");
        assertEquals(0.5f, fan.getAlpha(), 0);
        assertEquals(1f, shown(list, "Desk lamp").getAlpha(), 0);
        ((View) fan.getParent()).findViewById(R.id.tvSwitch).performClick();
        assertEquals(home.getString(R.string.device_offline), toastText());
    }
}
