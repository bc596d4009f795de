/*
 * Picker entry that pairs a display label (tip) with a value (param). The contrarywind picker
 * reads the label through getPickerViewText.
 */
package com.welvetro.mindor.entity;

import com.contrarywind.interfaces.IPickerViewData;

public class Repeat implements IPickerViewData {
    public String tip;
    public String param;

    public Repeat(String tip, String param) {
        this.tip = tip;
        this.param = param;
    }

    /**
     * Returns tip, so the picker shows the label while the caller later reads param from the
     * chosen entry.
     */
    @Override
    public String getPickerViewText() {
        return tip;
    }
}
