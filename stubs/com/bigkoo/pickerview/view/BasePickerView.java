/* Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview), not served by Maven Central: inflates the caller's layout (or a row of wheels made in code), finds its wheels by id and shows it at the bottom of the activity over a dimmed backdrop. */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final FrameLayout root;
    protected final View content;
    /** The wheels found in the layout by the ids given, null where the layout has none. */
    protected final WheelView[] wheels;
    private OnDismissListener dismissListener;

    BasePickerView(PickerOptions options, int[] wheelIds) {
        this.options = options;
        Context context = options.context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setOnClickListener(v -> {
            if (options.cancelable) dismiss();
        });
        if (options.layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(options.layoutRes, root, false);
        } else {
            // Without a custom layout this builds a bare row of wheels with no title or buttons;
            // the library inflates its own layout with a title bar holding cancel and submit
            // buttons.
            LinearLayout row = new LinearLayout(context);
            for (int id : wheelIds) {
                WheelView wheel = new WheelView(context);
                wheel.setId(id);
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            content = row;
        }
        content.setClickable(true);
        content.setBackgroundColor(options.bgColor);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        wheels = new WheelView[wheelIds.length];
        for (int i = 0; i < wheelIds.length; i++) {
            WheelView wheel = wheels[i] = content.findViewById(wheelIds[i]);
            if (wheel == null) continue;
            wheel.setTextSize(options.textSize);
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setDividerColor(options.dividerColor);
            wheel.setDividerType(options.dividerType);
            wheel.setLineSpacingMultiplier(options.lineSpacing);
            wheel.setCyclic(options.cyclic);
            wheel.setLabel(i < options.labels.length ? options.labels[i] : null, options.centerLabel);
        }
    }

    /** Runs the caller's CustomListener once the subclass has filled the wheels. */
    void customize() {
        if (options.customListener != null) options.customListener.customLayout(content);
    }

    public void show() {
        if (root.getParent() != null) return;
        ViewGroup parent = options.decorView;
        if (parent == null) {
            Context c = options.context;
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            parent = ((Activity) c).findViewById(android.R.id.content);
        }
        // Adds the picker with no entry animation, which the library plays.
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Removes the picker at once; the library first plays an exit animation and removes the
        // picker when that ends.
        dismissImmediately();
    }

    public void dismissImmediately() {
        if (root.getParent() == null) return;
        ((ViewGroup) root.getParent()).removeView(root);
        if (dismissListener != null) dismissListener.onDismiss(this);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
