/*
 * Drives the splash screen under Robolectric: each test launches it the way the launcher does,
 * then checks which screen it starts next and which flags it leaves in SpUtils preferences.
 * "first_agree" records consent and "first_guid" records that the guide was seen. Both are read
 * with a default of true, so a missing key counts as not yet done. Preferences live on through a
 * test, so the second launch in the agree test sees the flags the first launch wrote.
 */
package com.welvetro.mindor.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braderio.utils.SpUtils;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.mine.LoginHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: privacy consent, then the guide on the first run, the login hub after it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup() runs create, start, resume and visible in turn, so the consent panel is laid out
     * before any test reads its visibility.
     */
    private static ActivityController<SplashActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void cancellingTheConsentClosesTheApp() {
        SplashActivity splash = launch().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llRule).getVisibility());
        splash.findViewById(R.id.tvCancel).performClick();
        assertTrue(splash.isFinishing());
        // Cancelling must not write false; the default of true coming back means the key is still
        // unset or true.
        assertTrue(SpUtils.getBoolean(splash, "first_agree", true));
    }

    @Test
    public void agreeingIsRememberedAndLeadsToTheGuideThenTheLoginHub() {
        SplashActivity splash = launch().get();
        splash.findViewById(R.id.tvDone).performClick();
        assertEquals(GuidActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SpUtils.getBoolean(splash, "first_agree", true));

        // With consent already stored and the guide marked as seen, the next launch must hide the
        // rule panel and skip the guide.
        SpUtils.putBoolean(splash, "first_guid", false);
        SplashActivity again = launch().get();
        assertEquals(View.GONE, again.findViewById(R.id.llRule).getVisibility());
        // The jump to the login hub is not immediate, so the paused main looper's clock is moved
        // on one second before checking what was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginHomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuidePagesThroughThreePagesThenOpensTheLoginHubOnce() {
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        TextView next = guide.findViewById(R.id.tvNext);
        // Two clicks take the guide from page one to page three; the changed label and the absence
        // of any started activity show the last page is reached without leaving.
        next.performClick();
        next.performClick();
        assertEquals("立即体验", next.getText().toString());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Only this third click, on the last page, leaves for the login hub and writes first_guid
        // as false.
        next.performClick();
        assertEquals(LoginHomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SpUtils.getBoolean(guide, "first_guid", true));
    }
}
