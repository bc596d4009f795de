/* Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview), not served by Maven Central: the settings a builder collects for its picker. */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public int layoutRes;
    public CustomListener customListener;
    public ViewGroup decorView;
    public boolean cancelable = true;
    public int textSize = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int bgColor = Color.WHITE;
    public int dividerColor = 0xFFD5D5D5;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public float lineSpacing = 1.6f;
    public boolean cyclic;
    public boolean centerLabel = true;
    public String[] labels = new String[6];
    /**
     * All six wheels show by default here; the library's default shows only the year, month and
     * day wheels.
     */
    public boolean[] type = {true, true, true, true, true, true};
    public Calendar date;
    public int option1;
}
