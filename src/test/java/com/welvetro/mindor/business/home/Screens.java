package com.welvetro.mindor.business.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.business.services.LocationService;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.UserInfo;
import com.welvetro.mindor.share.websocket.socket.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** What the home-area screen tests share: logging in, starting the home, reading the screen. */
public final class Screens {
    /** Starts the stand-in back end, points the app at it and logs the user in. */
    public static BackendStandIn backendFor(String userId) throws IOException {
        BackendStandIn backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        logIn(userId);
        return backend;
    }

    /** Adds rooms the way the app's room pickers do. */
    public static void addRooms(String userId, String... rooms) throws IOException {
        // Names go into the JSON as they are, so a room name must hold no quote or backslash. Each
        // response is closed straight away.
        for (String room : rooms)
            OkGo.post("https://app-server.example/api/room/add")
                    .upJson("{\"userId\":\"" + userId + "\",\"roomName\":\"" + room + "\"}").execute().close();
    }

    /** Logs in the way the login screens do: the user is saved in UserZone. */
    public static void logIn(String userId) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        user.nickName = "Ann";
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
    }

    /** Starts HomeActivity with its three services bound the way the system would answer. */
    public static HomeActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, so the binder comes from a live
        // service.
        WebSocketService ws = Robolectric.setupService(WebSocketService.class);
        // with a push server set the service connects to it, as the system's bind would make it
        bind(app, WebSocketService.class, WebSocketService.urlOverride == null ? ws.new ServiceBinder()
                : ws.onBind(new Intent(app, WebSocketService.class)));
        // A plain Binder answers the bind for these two, with no service object behind it.
        bind(app, MQTTService.class, new Binder());
        bind(app, LocationService.class, new Binder());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Robolectric hands this binder to any bindService call whose intent names this component.
     */
    private static void bind(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * Clicks the first view in the newest dialog that shows the text. The first idle lets a posted
     * dialog appear, and the second runs what the click posts. With no dialog or no match this
     * throws.
     */
    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first, in child order: returns the first TextView whose whole text equals the given
     * one, or null.
     */
    public static TextView shown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = shown(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
