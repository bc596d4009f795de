/* Stand-in for the setters Android-PickerView's TimePickerBuilder and OptionsPickerBuilder (com.bigkoo.pickerview) share, not served by Maven Central: only those this app calls. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerBuilder<B extends BasePickerBuilder<B>> {
    protected final PickerOptions options = new PickerOptions();

    BasePickerBuilder(Context context) {
        options.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setLayoutRes(int res, CustomListener listener) {
        options.layoutRes = res;
        options.customListener = listener;
        return self();
    }

    public B setContentTextSize(int size) {
        options.textSize = size;
        return self();
    }

    public B setTextColorCenter(int color) {
        options.textColorCenter = color;
        return self();
    }

    public B setBgColor(int color) {
        options.bgColor = color;
        return self();
    }

    public B setDividerColor(int color) {
        options.dividerColor = color;
        return self();
    }

    public B setLineSpacingMultiplier(float multiplier) {
        options.lineSpacing = multiplier;
        return self();
    }

    public B setOutSideCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return self();
    }

    public B isCenterLabel(boolean centerOnly) {
        options.centerLabel = centerOnly;
        return self();
    }

    // The settings below style the library's own title row and dialog mode; this app always passes
    // a custom layout with its own title and buttons and shows the picker over the activity.

    public B setTitleText(String text) {
        return self();
    }

    public B setTitleSize(int size) {
        return self();
    }

    public B setTitleColor(int color) {
        return self();
    }

    public B setTitleBgColor(int color) {
        return self();
    }

    public B setSubmitText(String text) {
        return self();
    }

    public B setSubmitColor(int color) {
        return self();
    }

    public B setCancelText(String text) {
        return self();
    }

    public B setCancelColor(int color) {
        return self();
    }

    public B setSubCalSize(int size) {
        return self();
    }

    public B isDialog(boolean dialog) {
        return self();
    }
}
