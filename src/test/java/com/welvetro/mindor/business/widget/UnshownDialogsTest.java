package com.welvetro.mindor.business.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.R;
import com.welvetro.mindor.Ui;
import com.welvetro.mindor.entity.HumLight;
import com.welvetro.mindor.share.IOSDeleteDeviceErrorDialog;
import com.welvetro.mindor.share.LoadingNewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The dialogs no screen shows yet, each shown in a host screen as a caller would, with its result checked. */
@RunWith(RobolectricTestRunner.class)
public class UnshownDialogsTest {
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachDialogShowsItsInputAndHandsItsResultToTheCaller() {
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        AddWechatDialog ke = show(AddWechatDialog.Companion.newInstance().setContent("mindor-ke"));
        click(ke, R.id.tvContent);
        assertEquals("mindor-ke", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ke.isAdded());
        AddWechatComDialog com = show(AddWechatComDialog.Companion.newInstance().setContent("mindor-com"));
        assertEquals("mindor-com", text(com, R.id.tvContent));
        click(com, R.id.rlBg);
        assertFalse(com.isAdded());
        assertEquals("mindor-ke", clip.getPrimaryClip().getItemAt(0).getText().toString());

        List<Object> results = new ArrayList<>();
        ChangeSexDialog sex = show(ChangeSexDialog.Companion.newInstance().setListen(s -> { results.add(s); return Unit.INSTANCE; }));
        click(sex, R.id.rb_woman_activity_sex);
        assertEquals(List.of("1"), results); assertFalse(sex.isAdded());

        SelectLightDialog light = show(SelectLightDialog.Companion.newInstance().setListen(l -> { results.add(l.name + l.value); return Unit.INSTANCE; }));
        Ui.row(light.requireView().findViewById(R.id.rvLight), 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(light.isAdded());

        SelectWeekDialog week = show(SelectWeekDialog.Companion.newInstance().setListen((w, d) -> { results.add(w + "|" + d); return Unit.INSTANCE; }));
        RecyclerView days = week.requireView().findViewById(R.id.rv_date_view_mode_day);
        for (int i = 0; i < 7; i++) if (i != 1 && i != 5) Ui.row(days, i).performClick(); // leaves Monday and Friday
        click(week, R.id.tv_done);
        SelectWeekDialog none = show(SelectWeekDialog.Companion.newInstance().setListen((w, d) -> { results.add(w + "|" + d); return Unit.INSTANCE; }));
        RecyclerView noDays = none.requireView().findViewById(R.id.rv_date_view_mode_day);
        for (int i = 0; i < 7; i++) Ui.row(noDays, i).performClick();
        click(none, R.id.tv_done);
        assertEquals(List.of("1", "蓝色呼吸灯3", host.getString(R.string.monday) + " " + host.getString(R.string.friday) + "|1,5",
                host.getString(R.string.no_repeat) + "|0"), results);

        IOSDeleteDeviceErrorDialog hint = show(new IOSDeleteDeviceErrorDialog().setHintMsg("请先选择设备"));
        assertEquals("请先选择设备", text(hint, R.id.tv_ios_loading_dialog_hint));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(hint.isAdded());

        LoadingNewDialog loading = new LoadingNewDialog();
        loading.setMessage("正在删除");
        show(loading);
        assertEquals("正在删除", text(loading, R.id.tv_message_dialog_loading));
        loading.setMessage(R.string.no_repeat);
        assertEquals(host.getString(R.string.no_repeat), text(loading, R.id.tv_message_dialog_loading));
        assertTrue(loading.isAdded());
    }
}
