/*
 * Shows each shared tip dialog in a bare FragmentActivity and clicks its controls. Every listener
 * callback is appended to one list, so the final assertion proves both which clicks reported and
 * in what order. TipEditDialog reports its text from tvDone, TipDialog reports from btnOk and
 * TipBtnDialog from its own button, while a click on TipDialog's background adds nothing.
 */
package com.welvetro.mindor.business.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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

/** The shared tip dialogs report only through their own button. */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogTest {
    /**
     * One host activity per test instance; every dialog is shown on its fragment manager.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private View show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "");
        // Showing only schedules the fragment transaction. Idling the main looper creates the
        // view, so requireView does not throw.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.requireView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click lets listeners and any dismissal run before the caller checks
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipDialogsReportTheirButtonAndTheEditedText() {
        List<String> got = new ArrayList<>();
        TipEditDialog rename = TipEditDialog.Companion.newInstance().setTitle("修改名称").setContentText("客厅")
                .setListen(text -> { got.add(text); return Unit.INSTANCE; });
        View edit = show(rename);
        // The clear control is visible while the content text 客厅 is present and hides once it
        // empties the field.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tvClear).getVisibility());
        click(edit, R.id.tvClear);
        assertEquals(View.GONE, edit.findViewById(R.id.tvClear).getVisibility());
        // Done after clearing reports an empty string, the first expected entry, and removes the
        // dialog.
        click(edit, R.id.tvDone);
        assertFalse(rename.isAdded());
        View again = show(TipEditDialog.Companion.newInstance().setListen(text -> { got.add(text); return Unit.INSTANCE; }));
        ((EditText) again.findViewById(R.id.et_tip_view_edit_btn)).setText("书房");
        click(again, R.id.tvDone);

        View tip = show(TipDialog.Companion.newInstance().setContent("设备已离线").setListen(() -> { got.add("ok"); return Unit.INSTANCE; }));
        // The background click on this TipDialog reports nothing: "ok" is absent from the expected
        // list.
        click(tip, R.id.rl_bg);
        View tip2 = show(TipDialog.Companion.newInstance().setListen(() -> { got.add("ok2"); return Unit.INSTANCE; }));
        click(tip2, R.id.btnOk);
        View btn = show(TipBtnDialog.Companion.newInstance().setBtn("知道了").setListen(() -> { got.add("btn"); return Unit.INSTANCE; }));
        click(btn, R.id.btn_done_tip_view_btn);
        // Order is the order of clicks that reported: cleared edit, typed edit, btnOk, then the
        // button dialog.
        assertEquals(Arrays.asList("", "书房", "ok2", "btn"), got);
    }
}
