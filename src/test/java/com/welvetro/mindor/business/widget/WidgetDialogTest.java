package com.welvetro.mindor.business.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.welvetro.mindor.entity.CommonCheck;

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

    private static List<CommonCheck> items(int count) {
        List<CommonCheck> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CommonCheck check = new CommonCheck();
            check.setName("item" + i);
            list.add(check);
        }
        return list;
    }

    private static void clickItem(DialogFragment dialog, int position) {
        RecyclerView rv = dialog.requireView().findViewById(R.id.rvList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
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

    @Test
    public void singleSelectionReportsTappedIndexAndCloses() {
        List<List<Integer>> results = new ArrayList<>();
        List<CommonCheck> items = items(3);
        items.get(0).setCheck(true);
        SelectCommonDialog dialog = SelectCommonDialog.Companion.newInstance().setSourceData(items)
                .setListen(idx -> {
                    results.add(idx);
                    return Unit.INSTANCE;
                });
        show(dialog);
        clickItem(dialog, 2);
        assertEquals(Arrays.asList(Arrays.asList(2)), results);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void multiSelectionReportsCheckedIndexesOnDone() {
        List<List<Integer>> results = new ArrayList<>();
        SelectCommonDialog dialog = SelectCommonDialog.Companion.newInstance().setSourceData(items(4))
                .setMultiMode(true).setNeedBnt(true)
                .setListen(idx -> {
                    results.add(idx);
                    return Unit.INSTANCE;
                });
        show(dialog);
        clickItem(dialog, 2);
        clickItem(dialog, 0);
        assertEquals(0, results.size());
        click(dialog, R.id.tvDone);
        assertEquals(Arrays.asList(Arrays.asList(0, 2)), results);
    }
}
