package com.welvetro.mindor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.ModeIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectWeekTimeDialogTest {

    private final List<ModeIcon> days = new ArrayList<>(Arrays.asList(
            new ModeIcon("周一", "周一", false, 1),
            new ModeIcon("周五", "周五", true, 5),
            new ModeIcon("周日", "周日", false, 7)));
    private final Object[] result = new Object[3];

    private SelectWeekTimeDialog show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectWeekTimeDialog dialog = SelectWeekTimeDialog.newInstance();
        dialog.setSourceData(days);
        dialog.setListen((text, dayString, list) -> {
            result[0] = text;
            result[1] = dayString;
            result[2] = list;
        });
        dialog.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void tappedAndPresetDaysReachListener() {
        SelectWeekTimeDialog dialog = show();
        RecyclerView rv = dialog.requireView().findViewById(R.id.rv_date_view_mode_day);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.requireView().findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("周一 周五", result[0]);
        assertEquals("1,5", result[1]);
        assertSame(days, result[2]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void noDayGivesNoRepeat() {
        days.get(1).isCheck = false;
        SelectWeekTimeDialog dialog = show();
        dialog.requireView().findViewById(R.id.tv_done).performClick();

        assertEquals("不重复", result[0]);
        assertEquals("0", result[1]);
    }
}
