/* Stand-in for CustomPopWindow (com.example.zhouwei.library), not served by Maven Central: a small working builder around android.widget.PopupWindow, only the members this app calls. */
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {
    private final PopupWindow window;

    private CustomPopWindow(PopupWindow window) {
        this.window = window;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        window.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        window.showAsDropDown(anchor, xOff, yOff, gravity);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        window.dismiss();
    }

    public static class PopupWindowBuilder {
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean outsideTouchable = true;
        private boolean clipping = true;
        private PopupWindow.OnDismissListener onDismissListener;

        /**
         * The context is ignored here; the library's builder keeps it.
         */
        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder setClippingEnable(boolean enable) {
            this.clipping = enable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            // The popup is always focusable here, while the library's builder lets setFocusable
            // choose.
            PopupWindow window = new PopupWindow(view, width, height, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(outsideTouchable);
            window.setClippingEnabled(clipping);
            window.setOnDismissListener(onDismissListener);
            return new CustomPopWindow(window);
        }
    }
}
