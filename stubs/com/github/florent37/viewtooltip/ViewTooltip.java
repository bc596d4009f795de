/* Stand-in for ViewTooltip (com.github.florent37.viewtooltip), not served by Maven Central: a small working tooltip, a PopupWindow with a rounded text label centred below the view, only the members this app calls. */
package com.github.florent37.viewtooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ViewTooltip {

    public enum ALIGN { CENTER }

    public enum Position { BOTTOM }

    private final View anchor;
    private final TextView label;
    private final GradientDrawable background = new GradientDrawable();
    private final PopupWindow window;
    private boolean autoHide;
    private long duration;
    private int distance;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
        label = new TextView(anchor.getContext());
        int pad = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        background.setColor(Color.BLACK);
        label.setBackground(background);
        label.setTextColor(Color.WHITE);
        window = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ViewTooltip on(Fragment fragment, View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        label.setOnClickListener(clickToHide ? v -> close() : null);
        return this;
    }

    /**
     * Alignment, position and arrow sizes are ignored: the label always shows centred below the
     * view with no arrow, while the library's tooltip draws an arrow and places itself by these
     * settings.
     */
    public ViewTooltip align(ALIGN align) { return this; }

    public ViewTooltip position(Position position) { return this; }

    public ViewTooltip text(String text) {
        label.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        label.setTextColor(color);
        return this;
    }

    public ViewTooltip color(int color) {
        background.setColor(color);
        return this;
    }

    public ViewTooltip corner(int radius) {
        background.setCornerRadius(radius);
        return this;
    }

    public ViewTooltip arrowWidth(int width) { return this; }

    public ViewTooltip arrowHeight(int height) { return this; }

    public ViewTooltip withShadow(boolean shadow) {
        window.setElevation(shadow ? 8 : 0);
        return this;
    }

    public ViewTooltip distanceWithView(int distance) {
        this.distance = distance;
        return this;
    }

    public void show() {
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.showAsDropDown(anchor, (anchor.getWidth() - label.getMeasuredWidth()) / 2, distance);
        if (autoHide) label.postDelayed(this::close, duration);
    }

    public void close() {
        window.dismiss();
    }
}
