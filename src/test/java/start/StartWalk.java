/*
 * Runs the app's start sequence against a local back end for a person to read, and asserts
 * nothing. It registers an account, adds two devices and binds the MQTT, location and WebSocket
 * services as the host would. It then launches SplashActivity and follows each started intent to
 * the next screen, and show prints every reached screen's class name and its visible texts.
 * BuildConfig.APPLICATION_ID picks the path: the pad build logs in by SMS code, the phone build
 * goes through consent, guide, login hub and password login. Both paths end by waiting for the
 * home, letting it load and printing it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.BuildConfig;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.home.SplashActivity;
import com.welvetro.mindor.business.services.LocationService;
import com.welvetro.mindor.business.services.MQTTService;
import com.welvetro.mindor.share.websocket.socket.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendStandIn;
import cn.smssdk.SMSSDK;
import okhttp3.HttpUrl;

/**
 * The start command's run (not a test; `bash build/start` runs it): brings up the back-end stand-in,
 * launches SplashActivity as the launcher would and walks the first screens (consent, guide, login hub,
 * log in, home with the account's devices), printing the texts of each screen reached; in the pad build
 * (`bash build/start pad`) the pad login by SMS code, then the pad home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartWalk {

    @Test
    public void walk() throws Exception {
        BackendStandIn backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        OkGo.<String>post("https://api.service.example/api/user/register")
                .upJson("{\"phone\":\"13800000001\",\"password\":\"abc123\"}").execute().close();
        // Each row holds productId, note, equipmentState, isOn and room, in that order; ZWT002's
        // isOn holds two comma-joined values.
        for (String[] d : new String[][]{{"ZWT002", "客厅开关", "2", "1,0", "客厅"}, {"SWT001", "卧室插座", "1", "0", "卧室"}}) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("productId", d[0]);
            // The equipment id is built from the product id, so the two devices never share one.
            device.put("equipmentId", "dev-" + d[0]);
            device.put("equipmentNote", d[1]);
            device.put("equipmentState", d[2]);
            device.put("isOn", d[3]);
            device.put("equipmentRoom", d[4]);
            backend.addDevice("100001", device);
        }

        // The WebSocket service is pointed at the back end's channel path, with the URL scheme
        // http replaced by ws.
        WebSocketService.urlOverride = backend.url().replace("http:", "ws:") + "channel";
        // The services are bound before the first screen, so its bindService calls already receive
        // a binder.
        bindLikeTheHost(new Intent(RuntimeEnvironment.getApplication(), MQTTService.class), MQTTService.class);
        bindLikeTheHost(new Intent(RuntimeEnvironment.getApplication(), LocationService.class), LocationService.class);
        bindLikeTheHost(WebSocketService.createIntent(RuntimeEnvironment.getApplication(), "ws://unused"), WebSocketService.class);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        if (BuildConfig.APPLICATION_ID.contains("com.welvetro.mindorpad")) {
            screen = next(screen);
            // performClick toggles the consent checkbox, which starts unchecked.
            screen.findViewById(R.id.cbAgree).performClick();
            ((TextView) screen.findViewById(R.id.etPhone)).setText("13800000001");
            screen.findViewById(R.id.tvSend).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected code is set before it is typed, so this login passes.
            SMSSDK.setExpectedCode("2468");
            ((TextView) screen.findViewById(R.id.etCode)).setText("2468");
            // The screen is printed with the code entered, then btnNext is clicked.
            show(screen).findViewById(R.id.btnNext).performClick();
        } else {
            screen.findViewById(R.id.tvDone).performClick();
            screen = show(next(screen));
            for (int page = 0; page < 3; page++) screen.findViewById(R.id.tvNext).performClick();
            screen = show(next(screen));
            screen.findViewById(R.id.btnPwdLogin).performClick();
            screen = show(next(screen));
            ((TextView) screen.findViewById(R.id.et_name_activity_login)).setText("13800000001");
            ((TextView) screen.findViewById(R.id.et_pwd_activity_login)).setText("abc123");
            screen.findViewById(R.id.cb_activity_login).performClick();
            screen.findViewById(R.id.btn_login_activity_login).performClick();
        }
        // Waits up to 50 rounds of 100 ms, about five seconds, for the login to start an activity.
        // Each round idles the main looper so response callbacks can run.
        for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen = next(screen);
        // Thirty rounds of sleeping and idling 100 ms give network replies real time to arrive and
        // advance the main looper's clock about three seconds for delayed posts.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        show(screen);
        backend.stop();
    }

    /** Robolectric binds no service by itself: create the real one and hand its binder to bindService. */
    private static void bindLikeTheHost(Intent intent, Class<? extends Service> type) {
        // Creates the real service with the intent, then registers its onBind binder. A later
        // bindService with an equal intent receives that component and binder.
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView(), "   ");
        return screen;
    }

    private static void texts(View view, String indent) {
        // A view that is not VISIBLE is skipped with its subtree. Texts print at one indent, in
        // tree order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
    }
}
