package com.mylhyl.circledialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CircleDialogTest {

    @Test
    public void positiveButtonReachesListenerAndDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] clicks = {0};
        BaseCircleDialog dialog = new CircleDialog.Builder()
                .setTitle("提示").setText("是否删除该按键？")
                .setPositive("确定", v -> clicks[0]++)
                .setNegative("取消", null)
                .show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<View> found = new ArrayList<>();
        dialog.requireView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks[0]);
        assertFalse(dialog.isAdded());
    }
}
