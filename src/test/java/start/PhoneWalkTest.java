/*
 * Walks the phone screens from SplashActivity to the home's add menu on a 360x740 dp xxhdpi
 * configuration with native graphics, so views are measured, laid out and drawn. Before every
 * step, checked takes the topmost window, saves a PNG of it and fails on any visible control or
 * text that has no size, lies outside the window, or whose middle sends a touch to another view.
 * tap runs the same fault check on its target and then dispatches real down and up events at its
 * middle instead of calling performClick. Ui.next builds whichever activity the current screen
 * started.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.business.home.GuidActivity;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.home.Screens;
import com.welvetro.mindor.business.home.SplashActivity;
import com.welvetro.mindor.business.main.LoginActivity;
import com.welvetro.mindor.business.mine.LoginHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** A user's way in on a 360x740 dp phone, by touches at the places where the controls are drawn: the consent,
 *  the guide, the login, then the home's tabs and add menu. Each screen's controls and words must have a size,
 *  lie on the screen (or in what scrolls) and be the view that a touch at their middle reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h740dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        App.backendOverride = null;
        // The back end is created inside the test, so it is stopped only if that step was reached.
        if (backend != null) backend.stop();
    }

    @Test
    public void theWayInIsOnThePhoneScreenAndTakesTouches() throws Exception {
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        // Registers the account and closes the response unread. The device that follows is added
        // under user id 100001.
        OkGo.<String>post("https://api.service.example/api/user/register")
                .upJson("{\"phone\":\"13800000001\",\"password\":\"abc123\"}").execute().close();
        backend.addDevice("100001", Map.of("equipmentId", "E1", "productId", "XPS001", "equipmentNote", "台灯",
                "equipmentState", "2", "isOn", "1", "equipmentRoom", "客厅"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        tap(checked(), R.id.tvDone);
        screen = Ui.next(screen, GuidActivity.class);
        // The guide takes three tvNext taps, each on a freshly checked page; the last one starts
        // LoginHomeActivity.
        for (int page = 0; page < 3; page++) tap(checked(), R.id.tvNext);
        screen = Ui.next(screen, LoginHomeActivity.class);
        tap(checked(), R.id.btnPwdLogin);
        screen = Ui.next(screen, LoginActivity.class);
        ((TextView) screen.findViewById(R.id.et_name_activity_login)).setText("13800000001");
        ((TextView) screen.findViewById(R.id.et_pwd_activity_login)).setText("abc123");
        tap(checked(), R.id.cb_activity_login);
        tap(checked(), R.id.btn_login_activity_login);
        // The login is judged by the intent it starts. The home screen itself is built by
        // Screens.launchHome.
        assertEquals(HomeActivity.class.getName(), Ui.nextIntent(screen).getComponent().getClassName());

        screen = Screens.launchHome();
        Ui.loaded();
        ViewGroup tabs = screen.findViewById(R.id.tab_activity_main);
        // Tabs are tapped from last to first. Ui.loaded after each lets its content arrive before
        // the next check draws it.
        for (int tab = tabs.getChildCount() - 1; tab >= 0; tab--) {
            tap(checked(), tabs.getChildAt(tab));
            Ui.loaded();
        }
        // The add menu opens in a window of its own, which the final checked finds on top.
        tap(checked(), R.id.rlAdd);
        checked();
    }

    /** Checks each control and word in the window on top (a screen, or its dialog or pop-up), and draws it to
     *  target/walk for a reader. */
    private static View checked() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal keeps every added window's root in its private mViews list in the
        // order added. Its last entry is a dialog or pop-up over the screen when one is open.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> windows = (List<?>) views.get(WindowManagerGlobal.getInstance());
        View root = (View) windows.get(windows.size() - 1);
        picture(root);
        List<String> faults = new ArrayList<>();
        check(root, root, faults);
        // All faults go into one message, one per line, so a single run lists every broken view.
        assertTrue(String.join("\n", faults), faults.isEmpty());
        return root;
    }

    private static void check(View root, View view, List<String> faults) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only views with a click listener and non-empty texts are checked; bare layouts are only
        // descended into.
        if (view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String fault = fault(root, view, new int[2]);
            if (fault != null) faults.add(fault);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // a pager's other pages are reached by paging
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) check(root, child, faults);
            }
    }

    /** Why a user cannot see or touch the view: it has no size, lies off the screen once what holds it scrolls,
     *  or (a control) a touch at its middle reaches another view; null when they can. Its middle goes to at. */
    private static String fault(View root, View view, int[] at) {
        // Views without an id are named by class; a text's words are appended in quotes.
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) name += " \"" + ((TextView) view).getText() + "\"";
        if (view.getWidth() == 0 || view.getHeight() == 0) return name + " has no size";
        // Asks every scrolling parent to bring the whole view into sight immediately, so a view
        // further down a scroll container is judged where a user would scroll it to.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        view.getLocationInWindow(at);
        // The middle in window pixels; for example, location 100,200 and size 300x120 give
        // 250,260.
        at[0] += view.getWidth() / 2;
        at[1] += view.getHeight() / 2;
        // The bounds are the window root's, so inside a dialog's window a control must lie within
        // the dialog.
        if (at[0] < 0 || at[0] >= root.getWidth() || at[1] < 0 || at[1] >= root.getHeight())
            return name + " lies off the screen at " + at[0] + "," + at[1];
        // A text without a click listener is checked only for size and place.
        View reached = view.hasOnClickListeners() ? reached(root, at[0], at[1]) : view;
        // Walks up from the reached view toward the control. If the walk leaves the view tree
        // before meeting the control, some other view would take the touch.
        for (View hit = reached; hit != view; hit = (View) hit.getParent())
            if (!(hit.getParent() instanceof View)) return name + " is covered by " + reached; // a touch on its own part reaches it
        return null;
    }

    /** The view that a touch at x, y goes to: the topmost clickable one there, as the framework hands it on. */
    private static View reached(View view, float x, float y) {
        // x and y are local to the view; outside its bounds, or when it is not VISIBLE, nothing
        // there can be reached.
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                // The parent's scroll is added and the child's position and translation subtracted
                // to get child coordinates; for example, x 500 with no scroll and child left 300
                // gives 200.
                View found = reached(child, x + view.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + view.getScrollY() - child.getTop() - child.getTranslationY());
                if (found != null) return found;
            }
        // A view that is neither clickable nor long-clickable returns null, so its parent goes on
        // to the children below it and then to itself.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        // A null lookup means the control is not in the top window, for example when a dialog is
        // over it.
        assertTrue(root.getResources().getResourceEntryName(id) + " is not on top", view != null);
        tap(root, view);
    }

    /** Touches the screen at the middle of the view, as a finger does. */
    private static void tap(View root, View view) {
        int[] at = new int[2];
        // fault also fills at with the middle. A tap on a faulty view fails with the same message
        // checked would give.
        String fault = fault(root, view, at);
        assertTrue(fault, fault == null);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair reads as a quick tap and not a long press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
            root.dispatchTouchEvent(touch);
            touch.recycle();
        }
        // Idling runs the click handlers and whatever they post, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void picture(View root) {
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File dir = new File("target/walk");
        dir.mkdirs();
        // Files are numbered by how many the folder already holds, so pictures sort in the order
        // taken; files left from earlier runs raise the numbers.
        try (FileOutputStream out = new FileOutputStream(new File(dir, dir.list().length + "-" + root.getClass().getSimpleName() + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
