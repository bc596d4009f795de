/* Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview), not served by Maven Central: the chosen time, delivered by TimePickerView.returnData(). */
package com.bigkoo.pickerview.listener;

public interface OnTimeSelectListener {
    void onTimeSelect(java.util.Date date, android.view.View v);
}
