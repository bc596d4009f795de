/*
 * Sizes and labels a MsgView badge inside a RelativeLayout. show picks a dot, a fixed circle or a
 * padded pill from the count, and setSize forces a square size in pixels.
 */
package com.ixlalia.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlalia.tablayout.widget.MsgView;

public class UnreadMsgUtils {
    public static void show(MsgView msgView, int num) {
        if (msgView == null) return;
        // The cast requires the badge's parent to be a RelativeLayout; any other layout params
        // throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();

        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {
            // small dot without a number
            msgView.setStrokeWidth(0);
            msgView.setText("");
            // Density scales dp to pixels and the cast truncates: at density 1.5 the dot is 7
            // pixels square.
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            msgView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * dm.density);
            if (num < 10) {
                lp.width = (int) (18 * dm.density);
                msgView.setText(num + "");
            } else if (num < 100) {
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(num + "");
            } else {
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }

    public static void setSize(MsgView msgView, int size) {
        if (msgView == null)
            return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        // size is in raw pixels, not dp, unlike the values used in show.
        lp.width = size;
        lp.height = size;
        msgView.setLayoutParams(lp);
    }
}
