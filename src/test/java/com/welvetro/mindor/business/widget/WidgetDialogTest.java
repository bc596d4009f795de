package com.welvetro.mindor.business.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvetro.mindor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WidgetDialogTest {

    private static void show(DialogFragment dialog) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmAndCancelReachListener() {
        List<Boolean> results = new ArrayList<>();
        for (int button : new int[]{R.id.tvOk, R.id.tvCancel}) {
            ConfirmDialog dialog = ConfirmDialog.Companion.newInstance().setTitle("解绑设备")
                    .setListen(ok -> {
                        results.add(ok);
                        return Unit.INSTANCE;
                    });
            show(dialog);
            click(dialog, button);
            assertFalse(dialog.isAdded());
        }
        assertEquals(Arrays.asList(true, false), results);
    }
}
