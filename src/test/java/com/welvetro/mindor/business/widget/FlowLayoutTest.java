package com.welvetro.mindor.business.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void setSelectsMovesSelectionAndReportsChanges() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        flow.setLabels(Arrays.asList("PM2.5", "TVOC", "温度"), new FlowLayout.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }

            @Override
            public String getLabelColor(TextView label, int position, String data) {
                return "#00AEFF";
            }
        });
        List<String> changes = new ArrayList<>();
        flow.setOnLabelSelectChangeListener((label, data, select, position) -> changes.add(data + ":" + select));

        flow.setSelects(new int[]{0});
        flow.setSelects(new int[]{2});

        assertArrayEquals(new int[]{2}, flow.getSelects());
        assertEquals(Arrays.asList("PM2.5:true", "PM2.5:false", "温度:true"), changes);
    }
}
