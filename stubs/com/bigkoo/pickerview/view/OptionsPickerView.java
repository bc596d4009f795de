/* Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), not served by Maven Central: one wheel of options (id R.id.options1; this app passes one list); returnData() hands its index to the OnOptionsSelectListener. */
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.welvetro.mindor.R;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;

    public OptionsPickerView(PickerOptions options, OnOptionsSelectListener listener) {
        super(options, new int[]{R.id.options1, R.id.options2, R.id.options3});
        this.listener = listener;
        for (int i = 1; i < 3; i++) {
            if (wheels[i] != null) wheels[i].setVisibility(View.GONE);
        }
        customize();
    }

    public void setPicker(List<? extends T> items) {
        wheels[0].setItems(items);
        wheels[0].setCurrentItem(Math.min(options.option1, items.size() - 1));
    }

    public void returnData() {
        if (listener != null) listener.onOptionsSelect(wheels[0].getCurrentItem(), 0, 0, content);
    }
}
