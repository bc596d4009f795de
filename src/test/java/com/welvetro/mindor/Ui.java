package com.welvetro.mindor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers for screens: wait for an answer, read the toast, open the screen a click started, lay out a row, pick a time. */
public final class Ui {
    private Ui() {
    }

    /** Waits until done holds, letting the main thread's clock follow so delayed posts come due as they would. */
    public static void waitFor(BooleanSupplier done) {
        // At most 400 rounds of 50 ms, about 20 s, before failing. Each round sleeps for real so
        // worker threads progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) idle(50);
        assertTrue("timed out", done.getAsBoolean());
        // One more idle runs whatever the last satisfying step posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is in flight and its answer has reached the screen. */
    public static void loaded() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle(); // an answer may start the next request
            return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
        });
    }

    /** Waits the given time, and the main thread's clock with it. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The real sleep lets background threads work, and idleFor moves the paused main looper's
        // clock by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the latest toast; ToastUtils shows it in a view of its own. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        // The toast view may be the TextView itself, a layout holding android.R.id.message, or
        // absent; without a message view the shadow's text is used.
        TextView message = v instanceof TextView ? (TextView) v : v == null ? null : v.findViewById(android.R.id.message);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    /** Waits for the screen `from` starts next, and hands back the intent it was started with. */
    public static Intent nextIntent(Activity from) {
        // peek does not consume the intent, so getNextStartedActivity below takes the same one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen `from` starts next, created and shown with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = nextIntent(from);
        // On failure the message is the class actually started.
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lays a view out on a phone-sized screen, so a list's rows exist as views. */
    public static void layOut(View view) {
        // An exact 1080 by 5000 size, tall so that many rows get bound at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The list's row at position as it is drawn now. */
    public static View row(View list, int position) {
        // Runs pending main-thread work first so adapter updates are applied before scrolling. A
        // row that is not laid out gives a null holder here.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list).scrollToPosition(position);
        layOut(list);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the list's row at position, and lets the main thread handle the tap. */
    public static void tapRow(View list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that opens the time picker, turns its wheels and presses its submit button. */
    public static void pickTime(View opener, int hour, int minute) {
        opener.performClick();
        // The picker is looked up from the opener's root view, so it must be shown in the same
        // window.
        View picker = opener.getRootView();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    /** The first view of the given type in the tree under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, and root itself is returned if it matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
